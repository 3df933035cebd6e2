package motivation.daily.quotes.ui.intro

import android.os.Bundle
import android.view.View
import motivation.daily.quotes.R

/**
 * Tutorial B page 3: Continue moves the pager on to the premium page.
 */
class IntroBThreeFragment : BaseIntroBFragment() {
    override fun getLayoutId() = R.layout.fragment_intro_b_three

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.clickContinue).setOnClickListener {
            (parentFragment as IntroBFragment).advancePage(null)
        }
    }
}
