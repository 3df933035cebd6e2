/*
 * Renders each native ad emitted by live data into the fragment's ad frame and shows the ad
 * container. A null ad or one already destroyed leaves the screen untouched.
 */
package app.ui.ad.listeners

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.mopub.nativeads.NativeAd
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.ad.NativeAdFragment

class NativeAdObserver<T>(private val fragment: NativeAdFragment): Observer<T> {

    override fun onChanged(t: T) {
        val ad: NativeAd? = t as NativeAd?
        ad?.let {
            if (!it.isDestroyed) {
                try {
                    // Clearing the frame first means only the newest ad view remains when the
                    // observer fires again.
                    fragment.requireView().findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
                    // The view is created, rendered and prepared before it is attached and shown.
                    // A throw at any step skips the visibility change.
                    val view = it.createAdView(fragment.requireContext(), null)
                    it.renderAdView(view)
                    it.prepare(view)
                    fragment.requireView().findViewById<FrameLayout>(R.id.ad_frame).addView(view)
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.ad_container)
                        .visibility = View.VISIBLE
                } catch (e: Throwable) {
                    // Rendering failures leave the ad hidden
                }
            }
        }
    }

}
