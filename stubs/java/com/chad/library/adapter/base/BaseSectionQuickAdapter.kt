// Stands in for BaseRecyclerViewAdapterHelper 3.x (not served): BaseSectionQuickAdapter, a
// multi-type adapter whose header items use the section header layout and convertHeader.
package com.chad.library.adapter.base

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseSectionQuickAdapter<T : SectionEntity, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes sectionHeadResId: Int,
    data: MutableList<T>? = null
) : BaseMultiItemQuickAdapter<T, VH>(data) {

    init {
        addItemType(SectionEntity.HEADER_TYPE, sectionHeadResId)
    }

    protected abstract fun convertHeader(holder: VH, item: T)

    override fun getItemViewType(position: Int): Int =
        data[position].let { if (it.isHeader) SectionEntity.HEADER_TYPE else it.itemType }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == SectionEntity.HEADER_TYPE) {
            convertHeader(holder, data[position])
        } else {
            super.onBindViewHolder(holder, position)
        }
    }
}
