/*
 * Click handler that asks the intro fragment's parent to advance a page, passing null.
 */
package app.intro.listeners

import android.view.View
import motivation.daily.quotes.ui.intro.IntroBFirstFragment
import motivation.daily.quotes.ui.intro.IntroBFragment

class IntroNextClickListener(private val fragment: IntroBFirstFragment): View.OnClickListener {

    /**
     * The cast throws if the parent fragment is missing or is not an IntroBFragment.
     */
    override fun onClick(v: View?) {
        (fragment.parentFragment as IntroBFragment).advancePage(null)
    }
}
