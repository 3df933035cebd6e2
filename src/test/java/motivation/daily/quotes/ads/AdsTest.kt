/*
 * Robolectric tests of the app's ads on a MainActivity. They cover native ads through the MoPub
 * SDK with Amazon as an added network, and the native ad page over a random theme. They also cover
 * interstitials, the rewarded-video dialog, SDK start with no remote ad version, and interstitials
 * after the activity is recreated. View models come from the app's ViewModelFactory in the
 * activity's store, and results are read from Firebase Analytics log lines and widget texts.
 * awaitMain drives the main looper while background loads finish. Each test ends by closing the
 * quote and billing databases, so the next test's application opens its own.
 */
package motivation.daily.quotes.ads

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.main.listeners.AdSdkInitListener
import app.main.listeners.AdLoadObserver
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.AmazonAdapterConfiguration
import com.mopub.nativeads.GoogleAdRenderer
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.iap.db.LocalBillingDb
import motivation.daily.quotes.ui.ViewModelFactory
import motivation.daily.quotes.ui.ad.AdDialog
import motivation.daily.quotes.ui.ad.NativeAdFragment
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.main.InterstitialAdViewModel
import motivation.daily.quotes.ui.main.MainActivity
import motivation.daily.quotes.ui.quote.QuoteViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A getter, so it reads the current test's application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A new provider on each use, but backed by the activity's store, so repeated gets return the
     * same model instance.
     */
    private val models get() = ViewModelProvider(activity, ViewModelFactory(app, app.repository))

    /**
     * Keeps the first two words of each line; for example, a line starting "event ads_load"
     * followed by more text becomes "event ads_load".
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.split(" ").take(2).joinToString(" ") }

    // past the free minutes after install, through the app's own key (no gate is passed)
    @Before
    fun installedADayAgo() = AppPrefs.setLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))

    @After
    fun close() {
        closeQuoteDb()
        // The billing database's INSTANCE field is closed and set to null by reflection, so the
        // next application builds a new one.
        val field = LocalBillingDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as LocalBillingDb?)?.close()
        field.set(null, null)
    }

    /** The SDK set up as the app start does; MainActivity's observers make the loads. */
    private fun sdkReady(): AdViewModel {
        val ads = models.get(AdViewModel::class.java)
        // Registers the observers with kinds 0 and 1 on the init and reload events, so loads start
        // from them as they do in the app.
        ads.adSdkInitialized.observe(activity, AdLoadObserver(0, activity))
        ads.reloadEvent.observe(activity, AdLoadObserver(1, activity))
        val amazon = AmazonAdapterConfiguration::class.java.name
        // Amazon is added as a mediated network with its app id; AdSdkInitListener reports
        // completion to the model.
        MoPub.initializeSdk(activity, SdkConfiguration.Builder("YOUR_NATIVE_AD_UNIT_ID").withAdditionalNetwork(amazon)
            .withMediatedNetworkConfiguration(amazon, mapOf("appid" to "YOUR_AMAZON_APP_ID")).build(), AdSdkInitListener(ads))
        // Waits up to awaitMain's default of 10 s for the first ad to arrive.
        assertTrue(awaitMain { ads.adData.value != null })
        return ads
    }

    @Test
    fun withTheSdkReadyANativeAdComesThroughGoogleNative() {
        val ad = sdkReady().adData.value!!
        // This unit is expected to come through the Google renderer.
        assertTrue(ad.moPubAdRenderer is GoogleAdRenderer)
        assertTrue(AmazonAdapterConfiguration.isNetworkInitialized())
        // containsAll ignores order and any extra events.
        assertTrue(events().containsAll(listOf("event ads_load", "event ads_loaded")))
    }

    @Test
    fun theAdPageShowsTheAdOverItsBackgroundAndCountsImpressionAndClick() {
        val ads = sdkReady()
        val first = ads.adData.value
        val quotes = models.get(QuoteViewModel::class.java)
        (quotes.randomThemes as MutableLiveData).value = listOf(QuoteThemeEntities("a", "#102030"), QuoteThemeEntities("b", "#405060"))
        (quotes.selectedTheme as MutableLiveData).value = QuoteThemeEntities("r", "random")
        // Position 3 with two random themes selects the second theme, as the colour check below
        // confirms.
        val page = NativeAdFragment().apply { arguments = bundleOf("position" to 3) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val view = page.requireView()

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ad_container).visibility)
        assertEquals("Ad YOUR_ADMOB_NATIVE_AD_UNIT_ID", view.findViewById<TextView>(R.id.native_title).text.toString())
        assertEquals("Open YOUR_ADMOB_NATIVE_AD_UNIT_ID", view.findViewById<TextView>(R.id.native_cta).text.toString())
        // the theme at position 3 of two random ones, under the ad
        assertEquals(Color.parseColor("#405060"), (view.findViewById<ImageView>(R.id.bg).drawable as ColorDrawable).color)

        // Moves the clock on by one second before the click; the impression and click events are
        // then checked together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.findViewById<TextView>(R.id.native_cta).performClick()
        assertTrue(events().containsAll(listOf("event ads_imp", "event ads_clk")))
        // a click asks for the next ad at once
        assertTrue(awaitMain { ads.adData.value !== first })
    }

    @Test
    fun theInterstitialLoadsAndShows() {
        val interstitials = models.get(InterstitialAdViewModel::class.java)
        interstitials.loadAds(activity)
        // interstitial is null until the load creates it, so the safe call keeps the wait going
        // instead of throwing.
        assertTrue(awaitMain { interstitials.interstitial?.isReady == true })
        assertTrue(interstitials.interstitial!!.show())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Dismissing and then idling lets the close callback log its event before the events are
        // checked.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events().containsAll(listOf("event iads_loaded", "event iads_imp", "event iads_close")))
    }

    @Test
    fun theRewardedVideoReportsTheRewardToTheDialog() {
        val dialog = AdDialog()
        dialog.show(activity.supportFragmentManager, "ad")
        // Lambdas look the views up again on each check, because the dialog's view is created
        // after show().
        val watch = { dialog.requireView().findViewById<Button>(R.id.btn_watch_video) }
        // AdDialog enables the button from its loaded LiveData, so this waits for a video to load.
        assertTrue(awaitMain { watch().isEnabled })
        watch().performClick()
        val message = { dialog.requireView().findViewById<TextView>(R.id.tv_ad_message).text.toString() }
        // The text changes to this string in AdDialog.showRewarded.
        assertTrue(awaitMain { message() == app.getString(R.string.ad_dialog_rewarded) })
        assertTrue(events().containsAll(listOf("event rads_loaded", "event rads_rewarded", "event rads_close")))
    }

    @Test
    fun withNoAdVersionInTheRemoteConfigTheAdSdkStarts() {
        val defaults = FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
        (defaults.get(RemoteConfigs.remoteConfig) as MutableMap<*, *>).remove("android_ad_version")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Reads the AdViewModel from the new activity's own store.
        assertTrue(awaitMain { ViewModelProvider(screen).get(AdViewModel::class.java).adSdkInitialized.value == true })
    }

    @Test
    fun aRecreatedActivityGetsAnInterstitialOfItsOwn() {
        // Keeps the controller so recreate() can be called; get() returns whichever activity
        // instance is current.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Looks up the activity each time, so after recreate it reads the new instance's model.
        val interstitial = { ViewModelProvider(screen.get()).get(InterstitialAdViewModel::class.java).interstitial }
        assertTrue(awaitMain { interstitial()?.isReady == true })
        screen.recreate()
        // Passes only when the interstitial is bound to the recreated activity and is ready again.
        assertTrue(awaitMain { interstitial()?.activity === screen.get() && interstitial()!!.isReady })
    }
}
