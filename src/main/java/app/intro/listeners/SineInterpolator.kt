/*
 * Time curve that returns the sine of the scaled input, reduced modulo a quarter turn.
 */
package app.intro.listeners

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.sin

class SineInterpolator(numerator: Int, denominator: Float): TimeInterpolator {

    private val factor: Float = numerator.toFloat() / denominator

    override fun getInterpolation(input: Float): Float {
        // With factor 1 and input 0.3: 2π·0.3 ≈ 1.885, mod π/2 gives 0.314, sine ≈ 0.309.
        return sin(2.0 * factor * PI * input % (PI / 2)).toFloat()
    }
}
