/*
 * Shifts the background image of each ViewPager2 page sideways by a quarter of the page's
 * on-screen offset, so the image moves more slowly than its page.
 */
package app.quote.observer

import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.ui.ext.windowWidth
import motivation.daily.quotes.R

object BackgroundParallaxTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.findViewById<ImageView>(R.id.bg)?.drawable ?: return
        val width = page.windowWidth.toFloat()
        val location = IntArray(2)
        page.getLocationOnScreen(location)
        val ratio = ((0.0f - location[0]) / width)
        // For example, a width of 1080 and a page left edge at -540 give a ratio of 0.5 and a
        // translationX of 135.
        val translate = (width * 0.25f) * ratio
        page.findViewById<ImageView>(R.id.bg).let {
            it.translationX = translate
        }
    }
}
