// Stands in for BaseRecyclerViewAdapterHelper 3.x (not served): SectionEntity, an item of
// BaseSectionQuickAdapter that is either a section header or a typed item.
package com.chad.library.adapter.base.entity

interface SectionEntity : MultiItemEntity {
    val isHeader: Boolean

    companion object {
        /** The view type of header items (they use the adapter's section header layout). */
        const val HEADER_TYPE = -99
    }
}
