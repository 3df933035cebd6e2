/*
 * Draws a sticky section header over a RecyclerView after its items are drawn. On each draw pass
 * it asks HeaderCallbacks which header belongs to the first visible child, then inflates, binds
 * and measures a fresh header view. It stores that view in headerViews so a touch listener can
 * hit-test it. It then finds the visible child that straddles the header's bottom edge; if that
 * child is itself a header, the sticky header is drawn shifted up so the incoming header pushes it
 * off, and otherwise it is drawn pinned at the top.
 */
package motivation.daily.quotes.ui.views

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickHeaderItemDecoration(val listener: HeaderCallbacks): RecyclerView.ItemDecoration() {

    /**
     * Keyed by header adapter position; each pass overwrites the entry for the current header, and
     * nothing here removes entries.
     */
    var headerViews = mutableMapOf<Int, View>()
    var headerHeight = 0

    override fun onDrawOver(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, view, state)
        // An empty list draws no header.
        val topChild = view.getChildAt(0)?: return
        var topChildPosition = view.getChildAdapterPosition(topChild)

        if(topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val headerPosition = listener.getHeaderPosition(topChildPosition)
        val headerLayout = listener.getHeaderLayout(headerPosition)

        // A new view is inflated on every pass; passing the list as parent without attaching gives
        // it layout params to measure against.
        val header = LayoutInflater.from(view.context).inflate(headerLayout, view, false)
        listener.bindHeader(header, headerPosition)
        // The width is forced to the list width minus horizontal padding, following the header's
        // layout params; the height is unspecified, so a wrap_content header takes its natural
        // height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, view.paddingLeft + view.paddingRight, header.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, view.paddingTop + view.paddingBottom, header.layoutParams.height)
        header.measure(childWidth, childHeight)
        headerHeight = header.measuredHeight
        // The header is laid out at (0, 0), so its bounds coincide with the top of the list.
        header.layout(0, 0, header.measuredWidth, headerHeight)
        headerViews[headerPosition] = header

        val topChildBottom = header.bottom

        var viewAtOffset: View? = null

        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val adapterPosition = view.getChildAdapterPosition(child)
            // A header row's bottom is judged as if the row were header-tall: for a 48px header
            // and a 60px row, offset = -12.
            val offset = if(headerPosition != i && listener.isHeaderPosition(adapterPosition)) {
                headerHeight - child.height
            }else {
                0
            }

            // The offset is applied only to rows starting below the list's top edge.
            val childHeight = if (child.top > 0) {
                child.bottom + offset
            } else {
                child.bottom
            }

            // The first child whose top is at or above the header's bottom and whose adjusted
            // bottom lies below it.
            if (childHeight > topChildBottom && child.top <= topChildBottom) {
                viewAtOffset = child
                break
            }
        }

        if (viewAtOffset != null && listener.isHeaderPosition(view.getChildAdapterPosition(viewAtOffset))) {
            canvas.save()
            // If the next header's top is at 30 and the header is 48 tall, it is drawn at -18,
            // partly scrolled away.
            canvas.translate(0F, (viewAtOffset.top.toFloat() - header.height))
            header.draw(canvas)
            canvas.restore()
            return
        }

        canvas.save()
        canvas.translate(0F, 0F)
        header.draw(canvas)
        canvas.restore()
    }

    interface HeaderCallbacks {
        fun getHeaderPosition(itemPosition: Int): Int
        fun isHeaderPosition(itemPosition: Int): Boolean
        fun bindHeader(header: View, itemPosition: Int)
        fun getHeaderLayout(headerPosition: Int): Int
    }
}
