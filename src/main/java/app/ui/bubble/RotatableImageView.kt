/*
 * Draws its image turned around its centre in 90-degree steps, so one arrow drawable can point to
 * any of four sides.
 */
package app.ui.bubble

import android.content.Context
import android.graphics.Canvas
import android.widget.ImageView

class RotatableImageView(context: Context?) : ImageView(context) {
    var arrowRotation = 0

    // gravity: 0 = arrow right of the content, 1 = below, 2 = left, 3 = above
    fun setGravity(gravity: Int) {
        when (gravity) {
            3 -> arrowRotation = 0
            0 -> arrowRotation = 90
            1 -> arrowRotation = 180
            2 -> arrowRotation = 270
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(arrowRotation.toFloat(), canvas.width / 2f, canvas.height / 2f)
        super.onDraw(canvas)
        // Rotating back restores the canvas, so anything drawn after this view's content is not
        // turned.
        canvas.rotate(-arrowRotation.toFloat(), canvas.width / 2f, canvas.height / 2f)
    }
}
