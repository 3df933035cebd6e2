/*
 * Marks each non-null FlaggedValue it observes as enabled if it is not already; it never reads the
 * string payload or uses T.
 */
package motivation.daily.quotes.result

import androidx.lifecycle.Observer
import app.model.FlaggedValue

class EventObserver<T> : Observer<FlaggedValue<String?>?> {
    override fun onChanged(flaggedValue: FlaggedValue<String?>?) {
        if (flaggedValue != null && !flaggedValue.enabled) {
            flaggedValue.enabled = true
        }
    }
}
