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
     * All three flags start false. The quotes pager and its observers set them (discount offer,
     * premium page, IAP popup); the screens read the LiveData.
     */
    var mutablePremiumFlag = MutableLiveData(false)
    var premiumFlag: LiveData<Boolean> = mutablePremiumFlag

    var mutableTrialFlag = MutableLiveData(false)
    var trialFlag: LiveData<Boolean> = mutableTrialFlag

    var mutableLoadingFlag = MutableLiveData(false)
    var loadingFlag: LiveData<Boolean> = mutableLoadingFlag
}
