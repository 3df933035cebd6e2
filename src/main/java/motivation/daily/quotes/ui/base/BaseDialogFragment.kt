/*
 * Dialog base that inflates the layout named by getLayoutId and reports screen views under its
 * full class name. It also wraps showing and dismissal so that an IllegalStateException from the
 * fragment manager is dropped instead of propagating.
 */
package motivation.daily.quotes.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.Analytics
import motivation.daily.quotes.R

abstract class BaseDialogFragment : AppCompatDialogFragment() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog)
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
        Analytics.trackScreenName(this::class.java.name)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackActivityScreen(requireActivity(), this::class.java.name)
    }

    /**
     * If the exception is swallowed, the dialog does not appear and the caller is not told.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            // Returns -1 in place of a back-stack id when showing fails.
            super.show(transaction, tag)
        } catch (e: IllegalStateException) {
            -1
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Walks the manager depth-first. Each fragment that is a DialogFragment is dismissed, and then
     * its child manager is searched the same way. Dialogs nested inside any fragment are therefore
     * dismissed as well.
     */
    fun dismissAllDialogs(manager: FragmentManager) {
        manager.fragments.forEach {
            if (it is DialogFragment) it.dismissAllowingStateLoss()
            dismissAllDialogs(it.childFragmentManager)
        }
    }
}
