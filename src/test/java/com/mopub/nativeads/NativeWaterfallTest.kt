/*
 * Robolectric tests of the native ad path. The request helper builds a MoPubNative for an ad unit
 * with a VideoAdRenderer bound to a generated container id. It idles the main looper and expects
 * exactly one loaded ad, and it records failures and Amazon start-up results in events. One test
 * checks that the 300x250 native unit renders a MoPubView banner carrying the Amazon slot keyword.
 * The other checks that rendering the same ad into a second view moves the banner out of the
 * first.
 */
package com.mopub.nativeads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.mopub.common.OnNetworkInitializationFinishedListener
import com.mopub.mobileads.AmazonAdapterConfiguration
import com.mopub.mobileads.MoPubView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeWaterfallTest {
    /**
     * Built for each test instance; JUnit 4 creates a new instance per test, so events also starts
     * empty every time.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Used by both the renderer's ViewBinder and the containers the tests build, so the renderer
     * finds its slot.
     */
    private val containerId = View.generateViewId()
    private val events = mutableListOf<String>()

    private fun request(adUnitId: String): NativeAd {
        val loaded = mutableListOf<NativeAd>()
        MoPubNative(activity, adUnitId, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) { loaded += nativeAd }
            // Failures are recorded, not thrown; the single() below then fails if nothing loaded.
            override fun onNativeFail(errorCode: NativeErrorCode?) { events += "fail $errorCode" }
        }).apply {
            registerAdRenderer(VideoAdRenderer(ViewBinder.Builder(0).mainImageId(containerId).build()))
            makeRequest()
        }
        // The load completes through main-looper callbacks, which only run once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws unless exactly one ad was loaded.
        return loaded.single()
    }

    @Test
    fun mediumRectangleUnitIsFilledThroughVideoNativeWithAnAmazonBid() {
        AmazonAdapterConfiguration().initializeNetwork(activity, mapOf("appid" to "YOUR_AMAZON_APP_ID"),
            OnNetworkInitializationFinishedListener { _, code -> events += "amazon $code" })
        val ad = request("YOUR_NATIVE_300X250_AD_UNIT_ID")
        assertTrue(ad.moPubAdRenderer is VideoAdRenderer)
        val view = FrameLayout(activity).apply { addView(FrameLayout(activity).apply { id = containerId }) }
        ad.renderAdView(view)

        val banner = view.findViewById<FrameLayout>(containerId).getChildAt(0) as MoPubView
        assertEquals("Ad YOUR_BANNER_300X250_AD_UNIT_ID", (banner.getChildAt(0) as TextView).text.toString())
        assertTrue(banner.keywords.contains("amzn_slot:YOUR_AMAZON_300X250_SLOT_UUID"))
        // The events list holds only the Amazon start-up result, so no native load failure was
        // recorded.
        assertEquals(listOf("amazon ADAPTER_INITIALIZATION_SUCCESS"), events)
    }

    @Test
    fun aVideoAdRenderedIntoAnotherAdViewMovesThere() {
        val ad = request("YOUR_NATIVE_300X250_AD_UNIT_ID")
        val views = List(2) { FrameLayout(activity).apply { addView(FrameLayout(activity).apply { id = containerId }) } }
        views.forEach { ad.renderAdView(it) }
        // After the second render, the first container is empty and the banner sits in the second.
        assertEquals(0, views[0].findViewById<FrameLayout>(containerId).childCount)
        assertTrue(views[1].findViewById<FrameLayout>(containerId).getChildAt(0) is MoPubView)
    }
}
