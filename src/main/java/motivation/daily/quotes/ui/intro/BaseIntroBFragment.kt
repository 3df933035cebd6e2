/*
 * Base for the intro pager pages, with an empty onPageShown hook each page may override.
 */
package motivation.daily.quotes.ui.intro

import motivation.daily.quotes.ui.base.BaseFragment

abstract class BaseIntroBFragment : BaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onPageShown() {

    }
}
