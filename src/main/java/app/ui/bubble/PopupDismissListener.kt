/*
 * Closes the bubble popup when its anchor view is detached from the window, then unregisters
 * itself, so it acts at most once per registration.
 */
package app.ui.bubble

import android.view.View

class PopupDismissListener(private val helper: BubblePopupHelper, private val anchorView: View) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (helper.mPopupWindow.isShowing) {
            helper.mPopupWindow.dismiss()
        }
        anchorView.removeOnAttachStateChangeListener(this)
    }
}
