/*
 * Fragment base that inflates the layout from getLayoutId. It reports a screen view only when the
 * fragment is both resumed and menu-visible, at whichever of the two happens last.
 */
package motivation.daily.quotes.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.Analytics

abstract class BaseFragment : Fragment() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun getPageName(): String {
        return this::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onPause() {
        super.onPause()
        Analytics.trackScreenName(getPageName())
    }

    override fun onResume() {
        super.onResume()
        if (isMenuVisible) Analytics.trackActivityScreen(requireActivity(), getPageName())
    }

    /**
     * A fragment can be resumed before it becomes menu-visible. This call covers that order, and
     * onResume covers the reverse.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && isResumed)
            Analytics.trackActivityScreen(requireActivity(), getPageName())
    }
}
