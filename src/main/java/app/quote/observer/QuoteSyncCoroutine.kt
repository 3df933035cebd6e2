package app.quote.observer

import kotlinx.coroutines.CancellationException
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel

class QuoteSyncCoroutine(private val model: QuoteSyncViewModel) {
    suspend fun sync() {
        // The steps run in order, and a failure skips the remaining steps.
        try {
            model.syncCategory()
            model.syncPopular()
            model.syncTheme()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // A failed step is reported as an error, not as a finished sync
            model.mutableState.postValue(LoadState.ERROR)
            return
        }
        model.mutableState.postValue(LoadState.SUCCESS)
    }
}
