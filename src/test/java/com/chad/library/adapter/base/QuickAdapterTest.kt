package com.chad.library.adapter.base

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kennyc.view.MultiStateView
import motivation.daily.quotes.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    class Item(val name: String, override val isHeader: Boolean = false) : SectionEntity { override val itemType get() = if (isHeader) -99 else 7 }

    @Test
    fun sectionHeaderAndItemsBindAndChildClickReachesTheListener() {
        val adapter = object : BaseSectionQuickAdapter<Item, BaseViewHolder>(R.layout.category_group_header_view) {
            init { addItemType(7, R.layout.share_item) }
            override fun convertHeader(holder: BaseViewHolder, item: Item) { holder.setText(R.id.title, item.name) }
            override fun convert(holder: BaseViewHolder, item: Item) { holder.setText(R.id.name, item.name) }
        }
        val clicks = mutableListOf<String>()
        adapter.addChildClickViewIds(R.id.image)
        adapter.setOnItemChildClickListener { a, view, pos -> clicks += "${(a.data[pos] as Item).name} ${view.id == R.id.image}" }
        adapter.setList(listOf(Item("Themes", isHeader = true), Item("Mail"), Item("More")))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        list.measure(View.MeasureSpec.EXACTLY or 480, View.MeasureSpec.EXACTLY or 800); list.layout(0, 0, 480, 800)
        val rows = (0..2).map { list.findViewHolderForAdapterPosition(it) as BaseViewHolder }
        assertEquals("Themes", rows[0].getView<TextView>(R.id.title).text.toString())
        assertEquals(listOf("Mail", "More"), rows.drop(1).map { it.getView<TextView>(R.id.name).text.toString() })
        rows[2].getView<View>(R.id.image).performClick()
        assertEquals(listOf("More true"), clicks)
    }

    @Test
    fun multiStateViewShowsTheEmptyViewOfItsLayout() {
        val msv = activity.layoutInflater.inflate(R.layout.search_fragment, null).findViewById<MultiStateView>(R.id.multi_state_view)
        msv.viewState = MultiStateView.ViewState.EMPTY
        val shown = (0 until msv.childCount).map { msv.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        assertEquals(listOf(msv.getView(MultiStateView.ViewState.EMPTY)!!.findViewById<View>(R.id.error_view)), shown)
    }
}
