/*
 * Maps animation progress to the sine of a phase scaled by numerator/denominator and wrapped at
 * π/2, so the output repeatedly climbs from 0 toward 1.
 */
package app.premium.observers

import android.animation.TimeInterpolator

import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.sin

class SineInterpolator(numerator: Ref.LongRef, denominator: Ref.IntRef) : TimeInterpolator {
    private var ratio: Float = 0.0f

    init {
        ratio = numerator.element.toFloat() / denominator.element.toFloat()
    }

    override fun getInterpolation(input: Float): Float {
        // With a ratio of 2, input 0.1 gives sin(0.4π) ≈ 0.95, while input 0.125 wraps to 0.
        val v: Float = sin(2 * ratio * PI * input % (PI / 2)).toFloat()
        return v
    }
}
