/*
 * Lays out a speech bubble made of a content view and an arrow view, with gravity choosing the
 * side the arrow sits on. onMeasure sizes both children without constraints, adds them along the
 * arrow axis and caps the width at maxWidth by measuring the content again, narrower. onLayout
 * then stacks the two views and slides the arrow along its side to point at a target. Both child
 * views must be assigned before the first measure pass. setGravity keeps the arrow's rotation in
 * step with the side it is laid out on.
 */
package app.ui.bubble

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

class BubbleLayout(context: Context) : ViewGroup(context) {
    lateinit var mContentView: View
    lateinit var mBubbleArrowView: RotatableImageView
    private var gravity = 0
    /**
     * Position [x, y] the bubble is anchored at. Together with targetPosition it decides where the
     * arrow sits along its side.
     */
    var anchorPosition: IntArray? = null
    /**
     * Position [x, y] the arrow should point at. If either array is null, the arrow is centred on
     * its side.
     */
    var targetPosition: IntArray? = null
    private var maxWidth = 0
    /**
     * Gap kept between the arrow and the ends of the side it sits on.
     */
    var edgeMargin = 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var contentLeft = 0
        var contentTop = 0
        var contentRight = 0
        var contentBottom = 0
        var arrowLeft = 0
        var arrowTop = 0
        var arrowRight = 0
        var arrowBottom = 0
        // gravity 0 and 2 place the arrow beside the content, the others above or below it
        if (gravity == 0 || gravity == 2) {
            if (gravity == 0) {
                contentLeft = l
                contentRight = contentLeft + mContentView.measuredWidth
                arrowLeft = contentRight + 0
                arrowRight = arrowLeft + mBubbleArrowView.measuredWidth
            } else {
                arrowLeft = l + 0
                arrowRight = arrowLeft + mBubbleArrowView.measuredWidth
                contentLeft = arrowRight + 0
                contentRight = contentLeft + mContentView.measuredWidth
            }
            val height = b - t
            contentTop = t + (height - mContentView.measuredHeight) / 2
            contentBottom = contentTop + mContentView.measuredHeight
            if (anchorPosition != null && targetPosition != null) {
                // The arrow's centre follows the target's y offset from the anchor. For example,
                // target y 500, anchor y 400 and arrow height 40 give arrowTop 80, which is then
                // clamped inside the margins.
                arrowTop = targetPosition!![1] - anchorPosition!![1] - mBubbleArrowView.measuredHeight / 2
                arrowBottom = arrowTop + mBubbleArrowView.measuredHeight
                if (arrowBottom + edgeMargin >= b) {
                    arrowTop = b - edgeMargin - mBubbleArrowView.measuredHeight
                } else if (arrowTop - edgeMargin < t) {
                    arrowTop = t + edgeMargin
                }
            } else {
                arrowTop = t + (height - mBubbleArrowView.measuredHeight) / 2
            }
            arrowBottom = arrowTop + mBubbleArrowView.measuredHeight
        } else {
            if (gravity == 1) {
                contentTop = t
                contentBottom = contentTop + mContentView.measuredHeight
                arrowTop = contentBottom + 0
                arrowBottom = arrowTop + mBubbleArrowView.measuredHeight
            } else {
                arrowTop = t + 0
                arrowBottom = arrowTop + mBubbleArrowView.measuredHeight
                contentTop = arrowBottom + 0
                contentBottom = contentTop + mContentView.measuredHeight
            }
            val width = r - l
            contentLeft = l + (width - mContentView.measuredWidth) / 2
            contentRight = contentLeft + mContentView.measuredWidth
            if (anchorPosition != null && targetPosition != null) {
                // The same happens along x. Target x 300, anchor x 100 and arrow width 40 give
                // arrowLeft 180. With r 200 and edgeMargin 10, 220 + 10 >= 200, so arrowLeft
                // becomes 150.
                arrowLeft = targetPosition!![0] - anchorPosition!![0] - mBubbleArrowView.measuredWidth / 2
                arrowRight = arrowLeft + mBubbleArrowView.measuredWidth
                if (arrowRight + edgeMargin >= r) {
                    arrowLeft = r - edgeMargin - mBubbleArrowView.measuredWidth
                } else if (arrowLeft - edgeMargin < l) {
                    arrowLeft = l + edgeMargin
                }
            } else {
                arrowLeft = l + (width - mBubbleArrowView.measuredWidth) / 2
            }
            arrowRight = arrowLeft + mBubbleArrowView.measuredWidth
        }
        mContentView.layout(contentLeft, contentTop, contentRight, contentBottom)
        mBubbleArrowView.layout(arrowLeft, arrowTop, arrowRight, arrowBottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A spec of 0 means UNSPECIFIED with size 0, so each child reports its natural size.
        mBubbleArrowView.measure(0, 0)
        mContentView.measure(0, 0)
        var width: Int
        var height: Int
        if (gravity == 0 || gravity == 2) {
            width = mBubbleArrowView.measuredWidth + mContentView.measuredWidth
            height = Math.max(mBubbleArrowView.measuredHeight, mContentView.measuredHeight)
            // Over the cap, the content is measured again to exactly the width left beside the
            // arrow. That can change its height, so the height is worked out again.
            if (width > maxWidth) {
                mContentView.measure(MeasureSpec.makeMeasureSpec(maxWidth - mBubbleArrowView.measuredWidth, MeasureSpec.EXACTLY), 0)
                width = maxWidth
                height = Math.max(mBubbleArrowView.measuredHeight, mContentView.measuredHeight)
            }
        } else {
            width = Math.max(mBubbleArrowView.measuredWidth, mContentView.measuredWidth)
            height = mBubbleArrowView.measuredHeight + mContentView.measuredHeight
            // Beyond that, the first measured width is only kept when it fits under maxWidth.
            if (width > maxWidth) {
                mContentView.measure(MeasureSpec.makeMeasureSpec(maxWidth - mBubbleArrowView.measuredWidth, MeasureSpec.EXACTLY), 0)
                width = maxWidth
                height = mBubbleArrowView.measuredHeight + mContentView.measuredHeight
            }
        }
        setMeasuredDimension(width, height)
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    /**
     * SRC_ATOP paints the colour over the arrow's opaque pixels and keeps its shape.
     */
    fun setArrowTintColor(color: Int) {
        mBubbleArrowView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Layout and arrow rotation read the same gravity value, so both are set together here.
     */
    fun setGravity(gravity: Int) {
        this.gravity = gravity
        mBubbleArrowView.setGravity(gravity)
    }
}
