package app.quote.observer

import android.view.View

/**
 * Setting this listener makes a view clickable, so it takes taps without acting on them.
 */
object NoOpClickListener : View.OnClickListener{
    override fun onClick(view: View?) {
        // Consumes the click without doing anything
    }
}
