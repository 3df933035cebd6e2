/*
 * Turns the base dialog into a bottom sheet. onCreate replaces the base style with the
 * bottom-sheet style, and onCreateDialog builds a BottomSheetDialog with that theme. If
 * getSheetView returns a view, onActivityCreated opens it fully at 95% of the window height.
 */
package motivation.daily.quotes.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.ext.windowHeight
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import motivation.daily.quotes.R

abstract class BaseBottomSheetDialogFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after BaseDialogFragment.onCreate, so this style replaces the one set there.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog_BottomSheet)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    /**
     * View to be set up as an expanded bottom sheet; null skips the setup.
     */
    open fun getSheetView(): View? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getSheetView()?.apply {
            // The sheet view must sit directly in a CoordinatorLayout, or this cast throws
            // ClassCastException.
            val layoutParams = layoutParams as CoordinatorLayout.LayoutParams
            val behavior = BottomSheetBehavior.from(this)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed, dragging the sheet down skips the half-open state and goes
            // straight to hidden.
            behavior.skipCollapsed = true
            layoutParams.setBehavior(behavior)
            // For example, a windowHeight of 2000 gives a sheet of 1900 pixels.
            this.layoutParams.height = (windowHeight * 0.95F).toInt()
            setBackgroundResource(R.color.transparent)
        }
    }

}
