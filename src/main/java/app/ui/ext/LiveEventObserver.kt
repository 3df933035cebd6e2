/*
 * Observer that copies each value it receives, null included, into the wrapped LiveEvent.
 */
package app.ui.ext

import androidx.lifecycle.Observer
import motivation.daily.quotes.ext.LiveEvent

class LiveEventObserver<T>(private val liveEvent: LiveEvent<T>) :
    Observer<T> {
    override fun onChanged(t: T?) {
        liveEvent.value = t
    }

}
