/*
 * Starts the quote view model's data setup each time the quote load state becomes SUCCESS; other
 * states do nothing.
 */
package app.main.listeners

import androidx.lifecycle.Observer
import app.quote.observer.LoadState
import motivation.daily.quotes.ui.main.MainActivity

class QuoteLoadObserver<T>(private val activity: MainActivity) : Observer<T> {
    override fun onChanged(quoteLoadState: T) {
        if (quoteLoadState == LoadState.SUCCESS) {
            activity.quoteViewModel.initData()
        }
    }

}
