// Stands in for com.kennyc.view.MultiStateView 2.x (Kennyc1012/MultiStateView, not served): a
// FrameLayout that shows its one XML child (the content) or the view of its current state.
package com.kennyc.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import motivation.daily.quotes.R
import java.util.EnumMap

/**
 * The EMPTY and LOADING views come from the layouts named by `app:msv_emptyView` and
 * `app:msv_loadingView`; a state with no view shows nothing.
 */
class MultiStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class ViewState { CONTENT, LOADING, EMPTY }

    private val stateViews = EnumMap<ViewState, View>(ViewState::class.java)
    private var contentView: View? = null

    var viewState: ViewState = ViewState.CONTENT
        set(value) {
            field = value
            showState()
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView, defStyleAttr, 0)
        try {
            inflateStateView(a, R.styleable.MultiStateView_msv_emptyView, ViewState.EMPTY)
            inflateStateView(a, R.styleable.MultiStateView_msv_loadingView, ViewState.LOADING)
        } finally {
            a.recycle()
        }
    }

    /** The view shown in [state] (the content view for CONTENT), or null when there is none. */
    fun getView(state: ViewState): View? =
        if (state == ViewState.CONTENT) contentView else stateViews[state]

    private fun inflateStateView(a: TypedArray, index: Int, state: ViewState) {
        val layout = a.getResourceId(index, 0)
        if (layout == 0) return
        val view = LayoutInflater.from(context).inflate(layout, this, false)
        stateViews[state] = view
        addView(view)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (!stateViews.containsValue(child)) {
            check(contentView == null) { "MultiStateView takes one content view" }
            contentView = child
        }
        super.addView(child, index, params)
        showState()
    }

    private fun showState() {
        contentView?.visibility = if (viewState == ViewState.CONTENT) View.VISIBLE else View.GONE
        stateViews.forEach { (state, view) ->
            view.visibility = if (state == viewState) View.VISIBLE else View.GONE
        }
    }
}
