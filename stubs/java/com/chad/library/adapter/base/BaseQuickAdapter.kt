// Stands in for BaseRecyclerViewAdapterHelper 3.x (com.github.CymChad, not served): its
// BaseQuickAdapter, with only the members the app calls. Item clicks go to the app's in-tree
// listener type OnItemClickListener, item child clicks to OnItemChildClickListener.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A RecyclerView adapter over [data]: each item gets a view inflated from [layoutResId] (or the
 * layout of its view type, see [layoutFor]) and is bound by [convert]. VH must be BaseViewHolder,
 * the only holder the app uses.
 */
abstract class BaseQuickAdapter<T : Any, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    var data: MutableList<T> = data ?: ArrayList()
        private set

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null
    private val childClickViewIds = LinkedHashSet<Int>()
    private var attachedContext: Context? = null

    /** The context of the RecyclerView that shows the adapter. */
    val context: Context
        get() = checkNotNull(attachedContext) { "the adapter is not attached to a RecyclerView" }

    protected abstract fun convert(holder: VH, item: T)

    /** The item's whole view was tapped: the listener gets (adapter, item view, position). */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /** A view of [addChildClickViewIds] was tapped: the listener gets (adapter, that view, position). */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    fun getOnItemChildClickListener(): OnItemChildClickListener? = onItemChildClickListener

    /** Ids of views inside an item whose taps go to the child click listener (register before the list lays out). */
    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    /** Replaces the data with a copy of [list] and redraws the list. */
    fun setList(list: Collection<T>?) {
        data = ArrayList(list ?: emptyList())
        notifyDataSetChanged()
    }

    /** The layout inflated for an item of [viewType]; one layout here. */
    @LayoutRes
    protected open fun layoutFor(viewType: Int): Int = layoutResId

    override fun getItemCount(): Int = data.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        attachedContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(layoutFor(viewType), parent, false)
        @Suppress("UNCHECKED_CAST")
        val holder = BaseViewHolder(view) as VH
        view.setOnClickListener { v -> positionOf(holder)?.let { onItemClickListener?.onItemClick(this, v, it) } }
        for (id in childClickViewIds) {
            view.findViewById<View>(id)?.setOnClickListener { v ->
                positionOf(holder)?.let { onItemChildClickListener?.onItemChildClick(this, v, it) }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, data[position])
    }

    private fun positionOf(holder: VH): Int? =
        holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
}
