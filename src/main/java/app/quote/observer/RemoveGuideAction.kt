/*
 * Removes the pager fragment's guide child fragment if one is present, then drops the reference to
 * it.
 */
package app.quote.observer

import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment

class RemoveGuideAction(val fragment: QuoteViewPagerFragment)
    : () -> Unit {
    override fun invoke() {
        if (fragment.guideFragment != null) {
            // Committing with state loss allowed keeps the removal from throwing after the host
            // has saved its state.
            fragment.childFragmentManager
                .beginTransaction()
                .remove(fragment.guideFragment!!)
                .commitAllowingStateLoss()
        }
        // Cleared on every call, so later calls skip the transaction.
        fragment.guideFragment = null
    }
}
