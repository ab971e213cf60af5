package hdk.sdk.internal.anim

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

/** Overshoots and springs back to 1; [factor] is the length of one swing. */
class ElasticInterpolator(private val factor: Float) : Interpolator {
    /**
     * At 0 this gives sin(-π/2) + 1 = 0; the 2^(-10·input) decay leaves it close to 1 at input 1.
     */
    override fun getInterpolation(input: Float): Float =
        (2.0.pow(-10.0 * input) * sin((input - factor / 4) * (2 * Math.PI) / factor) + 1).toFloat()
}
