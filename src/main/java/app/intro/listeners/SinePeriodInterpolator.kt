/*
 * Makes a repeating ramp: the sine of a phase wrapped modulo PI/2 rises from 0 toward 1, then
 * resets, 4 × period times over the animation.
 */
package app.intro.listeners

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.sin

class SinePeriodInterpolator(val durationMs: Long, divisor: Int) : TimeInterpolator {
    val period = durationMs.toFloat() / divisor
    override fun getInterpolation(input: Float): Float {
        return sin(2 * period * PI * input % (PI / 2)).toFloat()
    }
}
