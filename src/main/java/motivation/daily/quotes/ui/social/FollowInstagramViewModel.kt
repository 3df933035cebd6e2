/*
 * Holds the Instagram follow status for FollowInstagramFragment as a read-only LiveData over a
 * MediatorLiveData, which code with internal access writes, alongside the quotes repository.
 */
package motivation.daily.quotes.ui.social

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.quotes.repo.QuotesRepository
import motivation.daily.quotes.data.InstagramStatus

class FollowInstagramViewModel(
    application: Application,
    internal val quotesRepository: QuotesRepository
) : AndroidViewModel(application) {

    internal val mutableInstagramStatus = MediatorLiveData<InstagramStatus>()
    val instagramStatus: LiveData<InstagramStatus> = mutableInstagramStatus
}
