/*
 * Drives a BillingClient against StandInPurchases under Robolectric and stores what it returns in
 * LocalBillingDb, the way the repository caches it, then checks the SKU details, purchases and
 * premium status read back. Client callbacks are only seen after idle() runs the main looper, so
 * each call is followed by idle() before its result is read; LiveData reads go through await,
 * which idles and polls. After each test the purchases are cleared and LocalBillingDb's static
 * INSTANCE is closed and nulled by reflection, so the next test opens a new database.
 */
package motivation.daily.quotes.iap

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LiveData
import billing.store.PremiumStatus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.StandInPurchases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.iap.db.LocalBillingDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingStoreTest {
    /**
     * Taken once per test instance; close reaches the same object through the static INSTANCE
     * field.
     */
    private val db = LocalBillingDb.getInstance(RuntimeEnvironment.getApplication())
    /**
     * Every purchase update the listener receives, as response code and purchase list; the list
     * may be null.
     */
    private val updates = mutableListOf<Pair<Int, List<Purchase>?>>()
    /**
     * The listener appends each update to updates, which is how launchBillingFlow's outcome
     * reaches the test.
     */
    private val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).enablePendingPurchases()
        .setListener { result, purchases -> updates += result.responseCode to purchases }.build()

    @After
    fun close() {
        StandInPurchases.clear()
        // Nulling INSTANCE after closing makes the next getInstance build a new database instead
        // of handing back the closed one.
        val field = LocalBillingDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as LocalBillingDb?)?.close()
        field.set(null, null)
    }

    @Test
    fun catalogueDetailsPurchasesAndPremiumStatusAreCachedAsTheRepositoryDoes() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // Lets the connection finish on the main looper before any query runs.
        idle()
        var details: List<SkuDetails>? = null
        val asked = listOf("quotes.premium.yearly", "quotes.premium.lifetime", "quotes.premium.weekly")
        // Three SKUs are asked as subscriptions; the callback keeps only the returned list.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(SkuType.SUBS).setSkusList(asked).build()) { _, list -> details = list }
        idle()
        // Only yearly and weekly come back: lifetime is not returned for the subscription type.
        assertEquals(listOf("quotes.premium.yearly", "quotes.premium.weekly"), details!!.map { it.sku })

        // A weekly subscription is added as owned, with its purchase JSON and signature passed as
        // given.
        StandInPurchases.add(Purchase("""{"sku":"quotes.premium.weekly","purchaseToken":"t1","purchaseState":1,"autoRenewing":true}""", "c2ln"))
        // The owned purchase is a subscription, so the in-app query finds none.
        assertTrue(client.queryPurchases(SkuType.INAPP).purchasesList!!.isEmpty())
        val owned = client.queryPurchases(SkuType.SUBS).purchasesList!!
        // The DAO work runs on the IO dispatcher and blocks until getAll returns.
        val records = runBlocking(Dispatchers.IO) {
            details!!.forEach { db.augmentedSkuDetailsDao().insert(it) }
            // Two status rows are inserted, true then false; the read below expects false, so the
            // later insert is the one kept.
            db.premiumStatusDao().insert(PremiumStatus(true))
            db.premiumStatusDao().insert(PremiumStatus(false))
            db.purchaseDao().insert(*owned.toTypedArray())
            db.purchaseDao().getAll()
        }
        // Each stored record wraps the purchase it was built from in data, and the weekly one is
        // the only record.
        assertEquals(owned, records.map { it.data })
        assertEquals("quotes.premium.weekly", records.single().sku)

        val cached = db.augmentedSkuDetailsDao().getSubscriptionSkuDetails().await()
        // sorted() uses the cached details' own ordering; after it weekly comes before yearly.
        assertEquals(listOf("quotes.premium.weekly", "quotes.premium.yearly"), cached.sorted().map { it.sku })
        // The yearly plan carries a three-day free trial, written as an ISO 8601 period.
        assertEquals("P3D", cached.single { it.sku == "quotes.premium.yearly" }.freeTrialPeriod)
        assertEquals(false, db.premiumStatusDao().getPremiumStatus().await().entitled)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Buying details[0], the yearly plan, ends with one USER_CANCELED update that has no
        // purchase list.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details!![0]).build())
        idle()
        assertEquals(BillingResponseCode.USER_CANCELED, updates.single().first)
        assertNull(updates.single().second)
    }

    /**
     * Runs everything queued on the main looper now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Observes forever and polls up to 500 rounds of idling plus a 10 ms sleep for a non-null
     * value, then throws AssertionError; a value that is null never counts as arrived.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        repeat(500) {
            idle()
            value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value")
    }
}
