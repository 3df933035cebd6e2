/*
 * Shows the rating dialog and swaps its content according to the star tapped. Star views in the
 * fragment's own layout and in a separately inflated feedback layout report to one handler.
 * Ratings below five put the feedback layout in the dialog, while five opens the store page and
 * dismisses. Dismissal goes through dismissRateDialog, which records in the "app.rater"
 * preferences either that rating is done or one more reminder.
 */
package motivation.daily.quotes.ui.rate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.feedback.BackKeyListener
import app.feedback.CallbackHolder
import app.util.AppUtils
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseDialogFragment
import java.util.Date

class RateUsFragment : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_rate_us

    private lateinit var viewNoRating: View
    private lateinit var viewRatedForComments: View
    private lateinit var containerViewGroup: ViewGroup

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent of this fragment's root view, read after onViewCreated; the rating handler
        // empties it and adds the feedback layout, replacing the whole dialog content.
        containerViewGroup = view?.parent as ViewGroup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppDialog__NoFloat)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The feedback layout holds the handler even while it is not in the container, so both
        // star views are cleared.
        viewNoRating.findViewById<StarsRatingView>(R.id.stars_rating_view).setOnRatingChangeListener(null)
        viewRatedForComments.findViewById<StarsRatingView>(R.id.stars_rating_view).setOnRatingChangeListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewNoRating = requireView().findViewById<ConstraintLayout>(R.id.root_view)
        requireView().findViewById<ImageView>(R.id.image_close).setOnClickListener(RateUsClickListener(2, this))
        requireView().findViewById<StarsRatingView>(R.id.stars_rating_view).setOnRatingChangeListener(ratingChangeHandler)

        // Inflated without a parent, so it stays off screen until a rating below five adds it to
        // containerViewGroup.
        val viewCommentFeedback = LayoutInflater.from(requireContext()).inflate(R.layout.view_rate_us_commentfeedback, null, false)
        viewCommentFeedback.findViewById<ImageView>(R.id.image_close).setOnClickListener(RateUsClickListener(0, this))
        viewCommentFeedback.findViewById<StarsRatingView>(R.id.stars_rating_view).setOnRatingChangeListener(ratingChangeHandler)
        viewCommentFeedback.findViewById<TextView>(R.id.button_later).setOnClickListener(RateUsClickListener(1, this))
        viewRatedForComments = viewCommentFeedback
        dialog?.setOnKeyListener(BackKeyListener(this))
    }

    private val ratingChangeHandler = { newRating: Int ->
        if (newRating < 5) {
            // Tapping a star inside the feedback layout calls this same handler, which removes and
            // re-adds that layout with the texts for the new rating.
            containerViewGroup.removeAllViews()
            viewRatedForComments.apply {
                // Ratings 1 to 3 get the first title and description, rating 4 the second pair;
                // both descriptions fill in the app name.
                if (newRating < 4) {
                    findViewById<TextView>(R.id.rateTitleView).text = getString(R.string.feedback_text_title)
                    findViewById<TextView>(R.id.rateSubtitleView).text = getString(R.string.feedback_text_desc, getString(R.string.app_name))
                } else {
                    findViewById<TextView>(R.id.rateTitleView).text = getString(R.string.feedback_text_title2)
                    findViewById<TextView>(R.id.rateSubtitleView).text = getString(R.string.feedback_text_desc2, getString(R.string.app_name))
                }
                // setRatingView only redraws the stars and never calls the listener, so mirroring
                // the tapped rating does not start this handler again.
                findViewById<StarsRatingView>(R.id.stars_rating_view).setRatingView(newRating)
            }
            containerViewGroup.addView(viewRatedForComments)
        } else {
            context?.run {
                // Open this app's page in the Play Store
                val uri = Uri.parse("market://details?id=$packageName")
                AppUtils.startActivitySafely(this, Intent(Intent.ACTION_VIEW, uri))
            }
            // Reports -1 to the shared listener if one is set, then dismisses with stop, so the
            // rated flag is stored.
            CallbackHolder.listener?.onValue(-1)
            dismissRateDialog(this@RateUsFragment, true)
        }
    }

    companion object {
        /**
         * With stop, stores rated_current as true. Otherwise it stores the current time as
         * remind_request_date and raises remind_times by one, so a first postpone stores 1. The
         * dialog closes only while its activity is not finishing.
         */
        fun dismissRateDialog(fragment: RateUsFragment, stop: Boolean) {
            fragment.requireContext().applicationContext.getSharedPreferences("app.rater", Context.MODE_PRIVATE).apply {
                if (stop) {
                    edit().putBoolean("rated_current", true).apply()
                } else {
                    edit().apply {
                        putLong("remind_request_date", Date().time)
                        putLong("remind_times", getLong("remind_times", 0) + 1)
                        apply()
                    }
                }
            }

            val compatActivity = fragment.requireActivity()
            if (!compatActivity.isFinishing) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }
}
