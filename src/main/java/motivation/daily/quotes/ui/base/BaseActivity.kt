/*
 * Base activity that reports screen views under a page name, which is the full class name unless a
 * subclass overrides it.
 */
package motivation.daily.quotes.ui.base

import androidx.appcompat.app.AppCompatActivity
import app.Analytics

abstract class BaseActivity : AppCompatActivity() {

    open fun getPageName(): String {
        return this::class.java.name
    }

    override fun onPause() {
        Analytics.trackScreenName(getPageName())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackActivityScreen(this, getPageName())
    }
}
