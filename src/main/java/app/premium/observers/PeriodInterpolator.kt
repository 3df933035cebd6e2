package app.premium.observers

import android.animation.TimeInterpolator

import kotlin.math.PI
import kotlin.math.sin

class PeriodInterpolator(periodMillis: Long, divider: Int) : TimeInterpolator {

    /**
     * With periodMillis 2000 and divider 1000, ratio is 2, so output wraps every 0.125 of input.
     */
    private var ratio = periodMillis.toFloat().div(divider.toFloat())

    override fun getInterpolation(input: Float): Float {
        // Input 0.0625 gives sin(PI/4) = 0.707; input 0.125 wraps back to 0.
        return sin(2 * ratio * PI * input % (PI / 2)).toFloat()
    }
}
