/*
 * Shows the privacy and terms dialog, which ignores taps outside it and finishes the host activity
 * when it is cancelled. onViewCreated underlines the two link buttons, gives the cancel label a
 * bold typeface and sends all three button clicks to onClick. onClick opens the policy or terms
 * page in H5Activity, or stores a preference flag and dismisses the dialog. Views are found
 * through findCachedView, whose id-to-view cache lasts until onDestroyView clears it.
 */
package motivation.daily.quotes.ui.intro

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.config.AppPrefs
import com.google.android.material.card.MaterialCardView
import app.util.AppUtils
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseDialogFragment
import motivation.daily.quotes.ui.base.H5Activity

class PolicyDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Maps view ids to views of the current view hierarchy. findCachedView creates it on first
     * use, and onDestroyView empties it.
     */
    private var viewCache: SparseArray<View>? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A back press or any other cancel also closes the host activity. Dismissing through
        // btn_cancel does not call onCancel, so the activity stays open in that case.
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, and clearing them stops a recreated
        // view from reusing stale references.
        viewCache?.clear()
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_policy

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_round_corner)
        // Because outside taps are ignored, the dialog closes only through its buttons or a
        // cancel, and a cancel finishes the activity.
        dialog?.setCanceledOnTouchOutside(false)
        // Policy
        val policy = findCachedView(R.id.btn_policy) as AppCompatTextView
        // OR-ing keeps the existing paint flags and adds underlining.
        policy.paintFlags = policy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Terms & Conditions
        val term = findCachedView(R.id.btn_term) as AppCompatTextView
        term.paintFlags = term.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val context = requireContext()
        val bold = AppUtils.loadTypeface(context, "theme/ttf/LeagueSpartan-Bold.ttf")
        (findCachedView(R.id.btn_cancel_text) as TextView).typeface = bold
        // setup listeners
        term.setOnClickListener(this)
        policy.setOnClickListener(this)
        (findCachedView(R.id.btn_cancel) as MaterialCardView).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_policy -> {
                val context = requireContext()
                // Both link buttons start the same H5Activity and differ only in their url, title
                // and screen extras.
                val intent = Intent(context, H5Activity::class.java).putExtra("extra.url", context.getString(R.string.privacy_url))
                        .putExtra("extra.title", context.getString(R.string.title_privacy))

                        .putExtra("extra.screen", "policy")
                AppUtils.startActivitySafely(context, intent)
            }
            R.id.btn_term -> {
                val context = requireContext()
                val intent = Intent(context, H5Activity::class.java).putExtra("extra.url", context.getString(R.string.term_url))
                        .putExtra("extra.title", context.getString(R.string.title_term))
                        .putExtra("extra.screen", "tos")
                AppUtils.startActivitySafely(context, intent)
            }
            R.id.btn_cancel -> {
                // Writes false under dialog_policy_show before closing without a cancel.
                AppPrefs.setBoolean("dialog_policy_show", false)
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    /**
     * Returns the view with viewId from this fragment's view and caches each lookup by id. Before
     * the view exists it returns null and caches nothing. A null lookup is stored but reads as a
     * miss, so the lookup repeats on the next call. The callers in onViewCreated cast the result
     * with as, so a missing id throws there.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = SparseArray()
        val viewCache = viewCache!!
        var view = viewCache[viewId]
        if (view == null) {
            view = this.view ?: return null
            view = view!!.findViewById(viewId)
            viewCache.put(viewId, view)
        }
        return view
    }
}
