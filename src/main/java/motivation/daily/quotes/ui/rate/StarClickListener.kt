/*
 * Turns a tap on the star at a zero-based index into a one-based rating for that view.
 */
package motivation.daily.quotes.ui.rate

import android.view.View

class StarClickListener(
    private val index: Int,
    private val ratingView: StarsRatingView,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        StarsRatingView.onStarClicked(ratingView, index + 1)
    }
}
