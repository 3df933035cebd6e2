package motivation.daily.quotes.ui.quote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.quotes.repo.QuotesRepository

class PremiumViewModel(
    application: Application,
    private val quotesRepository: QuotesRepository
) : AndroidViewModel(application) {

    /**
     * All three flags start false. Outside code only gets read-only LiveData and cannot change
     * them.
     */
    private var mutablePremiumFlag = MutableLiveData(false)
    var premiumFlag: LiveData<Boolean> = mutablePremiumFlag

    private var mutableTrialFlag = MutableLiveData(false)
    var trialFlag: LiveData<Boolean> = mutableTrialFlag

    private var mutableLoadingFlag = MutableLiveData(false)
    var loadingFlag: LiveData<Boolean> = mutableLoadingFlag
}
