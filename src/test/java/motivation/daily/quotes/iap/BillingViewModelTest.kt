package motivation.daily.quotes.iap

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.repository.BillingRepository
import app.billing.repository.PurchaseResult
import app.config.RemoteConfigs
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPurchases
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.iap.db.LocalBillingDb
import org.junit.After
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    /** The activity-scoped view model the screens get, observed as they observe it. */
    private fun connected(): BillingViewModel = ViewModelProvider(activity)[BillingViewModel::class.java].also {
        it.skuDetailsListLiveData.observeForever {}
        it.skuDetailsLiveData.observeForever {}
        assertTrue(awaitMain { it.skuDetailsListLiveData.value?.size == 4 })
    }

    @After
    fun reset() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        StandInPurchases.clear()
        // both are one per process; each test has a fresh application
        (drop(LocalBillingDb::class.java, "INSTANCE") as LocalBillingDb?)?.close()
        activity.deleteDatabase("purchase_db")
        drop(BillingRepository::class.java, "instance")
    }

    private fun drop(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        .run { get(null).also { set(null, null) } }

    @Test
    fun connectingListsTheConfiguredSubscriptionsWithoutPremium() {
        val vm = connected()
        assertTrue(awaitMain { vm.skuDetailsLiveData.value != null })
        val products = RemoteConfigs.getPremiumProducts()!!
        // the screens sort the list: the popular plan takes its slot, the first two others week and month
        val sorted = vm.skuDetailsListLiveData.value!!.sorted()
        assertEquals(products.products, sorted.map { it.sku })
        assertEquals(products.popular, vm.popularSku)
        assertEquals("P3D", sorted.single { it.sku == vm.popularSku }.freeTrialPeriod)
        assertFalse(vm.skuDetailsLiveData.value!!.entitled)
    }

    @Test
    fun aPurchaseFlowEndsAsFailAndPremiumStaysFalse() {
        val vm = connected()
        val results = mutableListOf<PurchaseResult>()
        vm.purchaseStatusLiveData.observeForever { results += it }
        vm.makePurchase(activity, vm.skuDetailsListLiveData.value!!.single { it.sku == vm.popularSku })
        assertTrue(awaitMain { results.last() == PurchaseResult.FAIL && vm.skuDetailsLiveData.value?.entitled == false })
    }

    @Test
    fun anOwnedSubscriptionDiesInTheSignatureCheckOnThePlaceholderKey() {
        var thrown: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown = e }
        StandInPurchases.add(Purchase("""{"sku":"quotes.premium.yearly","purchaseToken":"t1","purchaseState":1}""", "c2ln"))
        val vm = connected()
        // Base64 skips the key's "_" and the rest is no RSA key: the check throws, which ends the pass
        assertTrue(awaitMain { thrown != null })
        assertTrue(thrown is IOException && thrown!!.message!!.startsWith("Invalid key specification"))
        // so nothing is cached and no premium row is written: premium is not granted
        assertNull(vm.skuDetailsLiveData.value)
    }
}
