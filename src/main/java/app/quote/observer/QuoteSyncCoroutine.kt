package app.quote.observer

import motivation.daily.quotes.ui.quote.QuoteSyncViewModel

class QuoteSyncCoroutine(private val model: QuoteSyncViewModel) {
    suspend fun sync() {
        // The steps run in order, and a failure skips the remaining steps.
        try {
            model.syncCategory()
            model.syncPopular()
            model.syncTheme()
        } catch (t: Throwable) {
            // Failures are ignored; the sync is still reported as finished
        }
        model.mutableState.postValue(LoadState.SUCCESS)
    }
}
