/*
 * Handles a click on one of three answer buttons in the second intro step by passing that button's
 * label to the parent fragment's advancePage. The target must be an IntroBSecondFragment whose
 * parent is an IntroBFragment and whose view exists at click time; otherwise a cast or requireView
 * throws.
 */
package app.intro.listeners

import android.view.View
import android.widget.TextView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBFragment
import motivation.daily.quotes.ui.intro.IntroBSecondFragment

internal class IntroButtonClickListener(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {
    /**
     * kind picks the label view (0 to btn1_text, 1 to btn2_text, 2 to btn3_text); spaces become
     * underscores, so "Stay focused" is sent as "Stay_focused". Any other kind throws
     * NullPointerException.
     */
    override fun onClick(view: View) = when (kind) {
        0 -> (target as IntroBSecondFragment).parentFragment.let {
            (it as IntroBFragment).advancePage(
                (target as IntroBSecondFragment).requireView().findViewById<TextView>(R.id.btn1_text).text.toString().replace(" ", "_")
            )
        }
        1 -> (target as IntroBSecondFragment).parentFragment.let {
            (it as IntroBFragment).advancePage(
                (target as IntroBSecondFragment).requireView().findViewById<TextView>(R.id.btn2_text).text.toString().replace(" ", "_")
            )
        }
        2 -> (target as IntroBSecondFragment).parentFragment.let {
            (it as IntroBFragment).advancePage(
                (target as IntroBSecondFragment).requireView().findViewById<TextView>(R.id.btn3_text).text.toString().replace(" ", "_")
            )
        }
        else -> throw NullPointerException()
    }
}
