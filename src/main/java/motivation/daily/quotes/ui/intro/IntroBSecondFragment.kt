package motivation.daily.quotes.ui.intro

import android.os.Bundle
import android.view.View
import motivation.daily.quotes.R
import app.intro.listeners.IntroButtonClickListener

/**
 * Tutorial B page 2: three answers; the tapped one moves the pager on with its label as section.
 */
class IntroBSecondFragment : BaseIntroBFragment() {
    override fun getLayoutId() = R.layout.fragment_intro_b_second

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(R.id.btn1_text, R.id.btn2_text, R.id.btn3_text).forEachIndexed { kind, id ->
            view.findViewById<View>(id).setOnClickListener(IntroButtonClickListener(kind, this))
        }
    }
}
