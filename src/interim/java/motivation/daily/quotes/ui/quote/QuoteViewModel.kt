package motivation.daily.quotes.ui.quote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.quotes.repo.QuotesRepository
import motivation.daily.quotes.data.db.QuoteThemeEntities

// INTERIM: stands for src/main/java/motivation/daily/quotes/ui/quote/QuoteViewModel.kt (the quotes
// screen's view model, joined by the app-start issue) with the two themes NativeAdFragment reads;
// this file is deleted then.
class QuoteViewModel(application: Application, quotesRepository: QuotesRepository) : AndroidViewModel(application) {
    val randomThemes: LiveData<List<QuoteThemeEntities>> = MutableLiveData()
    val selectedTheme: LiveData<QuoteThemeEntities> = MutableLiveData()
}
