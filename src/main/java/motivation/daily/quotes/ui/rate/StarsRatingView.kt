/*
 * Shows five stars and turns taps into a rating. Each star gets a StarClickListener with its
 * index. A tap redraws the stars and then calls the one registered listener, while setRatingView
 * only redraws.
 */
package motivation.daily.quotes.ui.rate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import motivation.daily.quotes.R

class StarsRatingView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.view_rate_star_view, this, true)

        stars = arrayOf(
            layoutView.findViewById(R.id.star1View),
            layoutView.findViewById(R.id.star2View),
            layoutView.findViewById(R.id.star3View),
            layoutView.findViewById(R.id.star4View),
            layoutView.findViewById(R.id.star5View),
        )

        stars.forEachIndexed { index, imageView ->
            imageView.setOnClickListener(StarClickListener(index, this@StarsRatingView))
        }
    }

    /**
     * Ordered star1 to star5, so index i stands for rating i + 1; assigned in the three-argument
     * constructor, which the other constructor delegates to.
     */
    val stars: Array<ImageView>

    private fun updateStars(newRate: Int) {
        // The first newRate stars get the filled image and the rest the empty one: 3 fills indexes
        // 0 to 2, 0 empties all, and 5 or more fills all.
        stars.forEachIndexed { i, imageView ->
            if (i < newRate) {
                imageView.setImageResource(R.drawable.logo_quotes)
            } else {
                imageView.setImageResource(R.drawable.image_no_star)
            }
        }
    }

    private var ratingListener: ((Int) -> Unit)? = null
    fun setOnRatingChangeListener(newRatingListener: ((Int) -> Unit)?) {
        this.ratingListener = newRatingListener
    }

    fun setRatingView(newRate: Int) {
        updateStars(newRate)
    }

    companion object {
        fun onStarClicked(view: StarsRatingView, newRate: Int) {
            view.updateStars(newRate)
            view.ratingListener?.invoke(newRate)
        }
    }
}
