/*
 * Counts down and writes the remaining time into the fragment's discount_text view on each tick,
 * then clears the trial flag when the countdown ends. Both callbacks return at once while the
 * fragment is not visible, so a finish that happens while the fragment is hidden leaves the flag
 * as it was.
 */
package app.quote.observer

import android.os.CountDownTimer
import android.widget.TextView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import kotlin.math.floor

class DiscountCountdownTimer(
    private val fragment: QuoteViewPagerFragment,
    millisInFuture: Long, startOfDay: Long, countDownInterval: Long
) : CountDownTimer(startOfDay, countDownInterval) {
    override fun onFinish() {
        if (!fragment.isVisible) {
            return
        }
        fragment.premiumViewModel.mutableTrialFlag.value = false
    }

    override fun onTick(millisUntilFinished: Long) {
        if (!fragment.isVisible) {
            return
        }
        fragment.requireView().findViewById<TextView>(R.id.discount_text).apply {
            val cs = fragment.requireContext()
            // For example, 3,725,400 ms floors to 3725 s, which gives hour 1, min 2 and sec 5 in
            // the hours format; under one hour, only minutes and seconds are shown.
            val seconds = floor(millisUntilFinished / 1000.0).toInt()
            val hour = seconds / 3600
            val min = (seconds - hour * 3600) / 60
            val sec = (seconds - hour * 3600 - min * 60)
            text = when {
                millisUntilFinished < 0 -> {
                    cs.getString(R.string.duration_unknown)
                }
                hour > 0 -> {
                    String.format(cs.getString(R.string.duration_format_hours), hour, min, sec)
                }
                else -> {
                    String.format(cs.getString(R.string.duration_format_minutes), min, sec)
                }
            }
        }
    }
}
