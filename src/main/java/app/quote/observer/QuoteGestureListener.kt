/*
 * Turns raw touches on a quote into gestures through a GestureDetector built from the fragment's
 * context. A confirmed single tap flips the view model's initial-loading flag. A double tap opens
 * the share popup, logs two favorite events with the quote id and theme background, and inserts
 * the quote as a favorite. It then plays an appear-then-dismiss animation kept on the fragment.
 */
package app.quote.observer

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import app.Analytics
import motivation.daily.quotes.ui.quote.QuoteFragment

class QuoteGestureListener(val fragment: QuoteFragment) : View.OnTouchListener {
    val detector = GestureDetector(
        fragment.context,
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown is what keeps the detector following the gesture so that
            // taps and double taps get reported.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                fragment.viewModel.apply {
                    // Toggles by posting the negation of the current value; initialLoading must
                    // already hold a value or the assertion throws.
                    mutableInitialLoading.postValue(!initialLoading.value!!)
                }
                return true
            }

            // double-tap favorite
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // The share popup opens before the events are logged and before the favorite is
                // inserted.
                fragment.showSharePopup()
                Analytics.logEvent(
                    "clk_quotes_favorites",
                    "${fragment.quote.id},${fragment.viewModel.selectedTheme.value?.bgName}"
                )
                Analytics.logEvent(
                    "clk_double_quotes_favorites",
                    "${fragment.quote.id},${fragment.viewModel.selectedTheme.value?.bgName}"
                )

                // inserts as favorite
                fragment.favoriteViewModel.triggerFavorite(fragment.quote, isInsert = true)

                // A fresh set replaces any previous one on the fragment, so the fragment can reach
                // the animation that is running.
                fragment.animatorSet = AnimatorSet()
                ObjectAnimator()
                    .apply {
                        // Appear phase: overshoots from 0 to 1 over 350 ms after a 250 ms delay,
                        // with updates sent to QuoteFragmentAnimator using index 0.
                        duration = 350L
                        startDelay = 250L
                        interpolator = OvershootInterpolator(4.0f)
                        setFloatValues(0f, 1f)
                        addUpdateListener(QuoteFragmentAnimator(0, fragment))
                    }
                    .also { appearAnimator ->
                        ObjectAnimator()
                            .apply {
                                // Dismiss phase: accelerates from 1 back to 0 over 100 ms, with
                                // updates sent to the updater using index 1.
                                duration = 100L
                                startDelay = 350L
                                interpolator = AccelerateInterpolator()
                                setFloatValues(1f, 0f)
                                addUpdateListener(QuoteFragmentAnimator(1, fragment))
                            }
                            .also { dismissAnimator ->
                                val set = fragment.animatorSet
                                // The phases play in sequence, so the dismiss delay counts from
                                // the end of the appear phase; the whole run is 250 + 350 + 350 +
                                // 100 = 1050 ms.
                                set?.playSequentially(appearAnimator, dismissAnimator)
                                set?.start()
                            }
                    }

                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return true
            }
        })

    override fun onTouch(v: View?, e: MotionEvent?): Boolean {
        // Every touch goes to the detector, and the detector's answer decides whether the touch
        // counts as consumed.
        return detector.onTouchEvent(e)
    }


}
