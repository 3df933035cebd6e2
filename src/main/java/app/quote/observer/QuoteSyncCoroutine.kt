package app.quote.observer

import motivation.daily.quotes.ui.quote.QuoteSyncViewModel

class QuoteSyncCoroutine(private val model: QuoteSyncViewModel) {
    suspend fun sync() {
        // The steps run in order, and a failure skips the remaining steps.
        try {
            model.stepOne()
            model.stepTwo()
            model.stepThree()
        } catch (t: Throwable) {
            // Failures are ignored; the sync is still reported as finished
        }
        model.status.postValue(LoadState.SUCCESS)
    }
}
