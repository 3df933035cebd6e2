// Stands in for BaseRecyclerViewAdapterHelper 3.x (not served): MultiItemEntity, an item that
// names its view type for BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
