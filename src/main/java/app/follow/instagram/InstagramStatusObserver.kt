/*
 * Settles the follow button on the fragment's view each time a new Instagram status arrives. A
 * visible progress bar marks a pending tap, so the result is logged to analytics before the bar is
 * hidden. A changed status turns the button into a non-clickable "followed" badge and stores that
 * in preferences. Otherwise the button is made clickable again.
 */
package app.follow.instagram

import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import app.Analytics
import app.config.AppPrefs
import app.ui.ext.dpToPx
import app.ui.ext.getThemeColor
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.data.InstagramStatus
import motivation.daily.quotes.ui.social.FollowInstagramFragment

class InstagramStatusObserver(val fragment: FollowInstagramFragment) : Observer<InstagramStatus> {
    override fun onChanged(value: InstagramStatus) {
        // This check runs before the bar is hidden, so only a status that arrives while progress
        // is showing gets logged. The last argument is "1" when the status changed and "0"
        // otherwise.
        if (fragment.requireView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility == View.VISIBLE) {
            Analytics.logEvent("clk_follow_ins", "", value.changed.run {
                if (this) "1" else "0"
            })
        }
        fragment.requireView().findViewById<ProgressBar>(R.id.btn_progress_bar).visibility = View.GONE
        if (value.changed) {
            fragment.requireView().findViewById<TextView>(R.id.btn_text).text = fragment.getString(R.string.label_followed)
            fragment.requireView().findViewById<MaterialCardView>(R.id.btn).isClickable = false
            fragment.requireView().findViewById<MaterialCardView>(R.id.btn).setCardBackgroundColor(fragment.getThemeColor(R.attr.colorInstagramBackground))
            fragment.requireView().findViewById<MaterialCardView>(R.id.btn).strokeColor = Color.WHITE
            fragment.requireView().findViewById<MaterialCardView>(R.id.btn).strokeWidth = fragment.requireView().findViewById<MaterialCardView>(R.id.btn).dpToPx(1)
            AppPrefs.setBoolean("quote_is_follow_instagram", true)
        } else {
            fragment.requireView().findViewById<MaterialCardView>(R.id.btn).isClickable = true
        }
    }
}
