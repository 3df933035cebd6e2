/*
 * Keeps a local cache of subscription product details, verified purchases and a premium flag in
 * step with Google Play Billing, and exposes that cache as LiveData. A single instance comes from
 * the companion `get`; `connectToBillingService` starts the connection, and once setup succeeds it
 * queries product details and owned purchases. Purchases from that query or from a purchase flow
 * go through `ProcessPurchasesCoroutine` on an IO coroutine, which verifies signatures, syncs the
 * cache, acknowledges new purchases and recomputes the premium flag. Both clients must be
 * assigned, and `updateSubSkus` called, before connecting, because setup reads `Skus.subsSkus` and
 * the lazy LiveData read the database.
 */
package app.billing.repository

import android.app.Application
import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.store.PremiumStatus
import billing.store.PurchaseRecord
import app.config.AppPrefs
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import motivation.daily.quotes.iap.db.LocalBillingDb
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The constructor is private, so instances come only from the companion `get`. The class is itself
 * the listener for purchase updates and for connection state.
 */
class BillingRepository private constructor(val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Reading this before it is assigned throws `UninitializedPropertyAccessException`, and every
     * billing call here goes through it.
     */
    lateinit var playStoreBillingClient: BillingClient
    /**
     * This must be assigned before the first read of any lazy LiveData below or any purchase
     * processing.
     */
    lateinit var localCacheBillingClient: LocalBillingDb

    /**
     * The DAO query runs on first access only, and later reads reuse the same LiveData.
     */
    val subsSkuDetailsListLiveData by lazy {
        localCacheBillingClient.augmentedSkuDetailsDao().getSubscriptionSkuDetails()
    }

    val inappSkuDetailsListLiveData by lazy {
        localCacheBillingClient.augmentedSkuDetailsDao().getInappSkuDetails()
    }

    val premiumStatusLiveData by lazy {
        localCacheBillingClient.premiumStatusDao().getPremiumStatus()
    }

    /**
     * This is a read-only view of `mutablePurchaseStatus`, which starts at IDLE.
     */
    val purchaseStatus: LiveData<PurchaseResult>
        get() = mutablePurchaseStatus

    // Maintain the PurchaseResult state.
    val mutablePurchaseStatus = MutableLiveData(PurchaseResult.IDLE)


    /**
     * This is called by the billing library after a purchase flow or any other purchase change.
     * Only OK feeds the processing pass as a purchase flow, which lets it post a success.
     */
    override fun onPurchasesUpdated(
        result: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        Timber.d("${result.responseCode} $purchases")
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                // A null list is ignored. `toSet` drops duplicate entries before processing.
                purchases?.let { processPurchases(it.toSet(), fromPurchaseFlow = true) }
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // The item is already owned, so this resyncs owned purchases instead of reporting
                // failure.
                queryPurchasesAsync()
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToBillingService()
            }
            else -> {
                // Every other code, such as a user cancel or an error, is reported as FAIL.
                mutablePurchaseStatus.postValue(PurchaseResult.FAIL)
                Timber.d(result.debugMessage)
            }
        }

    }

    /**
     * Nothing is queried unless setup returned OK. The three queries are started in order but
     * finish asynchronously.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            val skusInApp = emptyList<String>()
            val skusSubs = Skus.subsSkus
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skusInApp)
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, skusSubs)
            queryPurchasesAsync()
        }
    }

    /**
     * This reconnects immediately after a disconnect, with no delay or retry limit.
     */
    override fun onBillingServiceDisconnected() {
        connectToBillingService()
    }

    /**
     * Returns true when a connection attempt was started and false when the client was already
     * ready. The outcome arrives later in `onBillingSetupFinished`.
     */
    fun connectToBillingService(): Boolean {
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Each call makes a new scope with its own Job, so passes are not tied to any lifecycle and
     * are not cancelled together. The launched Job is returned.
     */
    fun processPurchases(purchasesSet: Set<Purchase>, fromPurchaseFlow: Boolean = false) =
        CoroutineScope(Job() + Dispatchers.IO).launch {
            ProcessPurchasesCoroutine(purchasesSet, fromPurchaseFlow).run()
        }


    /**
     * `queryPurchases` returns synchronously, which is why it runs on Dispatchers.IO. Results go
     * into a HashSet, so a purchase returned twice is kept once.
     */
    fun queryPurchasesAsync() {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val purchasesResult = HashSet<Purchase>()

            // 查询 in app purchase
            val queryInappResult = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
            queryInappResult.purchasesList?.apply { purchasesResult.addAll(this) }

            // If there are subscriptions supported, we add subscription purchases to the result.
            val featureResult =
                playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            // A disconnected client triggers a reconnect, and only an OK answer adds subscription
            // purchases to this pass.
            val subscriptionsSupported = when (featureResult.responseCode) {
                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    connectToBillingService()
                    false
                }
                BillingResponseCode.OK -> true
                else -> {
                    Timber.w("isSubscriptionSupported() error: ${featureResult.debugMessage}")
                    false
                }
            }
            // When subscriptions are unsupported or the check fails, only in-app purchases reach
            // processing. The call below uses the default `fromPurchaseFlow` of false, so a
            // restore never posts OK.
            if (subscriptionsSupported) {
                val queryResult =
                    playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
                queryResult.purchasesList?.apply { purchasesResult.addAll(this) }
            }

            // 从 Google Play Billing 库 更新缓存的结果
            processPurchases(purchasesResult)
        }
    }

    fun querySkuDetailsAsync(
        @BillingClient.SkuType billingType: String,
        skusList: List<String>,
    ) {
        val params = SkuDetailsParams.newBuilder()

        val skuList = ArrayList(skusList)
        // An empty list returns before any request, so no listener is created or called.
        if (skusList.isEmpty()) {
            return
        }
        playStoreBillingClient.querySkuDetailsAsync(
            params.setType(billingType).setSkusList(skuList).build(),
            SkuDetailsListener(skusList)
        )
    }

    /**
     * On OK, each returned detail is inserted on its own IO coroutine. A null list counts as
     * empty, and any other code is only logged.
     */
    inner class SkuDetailsListener(private val skus: List<String>) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(result: BillingResult, bills: List<SkuDetails>?) {
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Timber.e(result.debugMessage)
            } else {
                (bills ?: emptyList()).forEach { detail ->
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        SkuDetailsInsertCoroutine(detail).run()
                    }
                }
            }
        }

        inner class SkuDetailsInsertCoroutine(private val details: SkuDetails) {
            fun run(){
                // This runs on the IO coroutine launched in `onSkuDetailsResponse`.
                localCacheBillingClient.augmentedSkuDetailsDao().insert(details)
            }
        }
    }

    /**
     * `run` makes blocking database and billing calls. Within this class it is only called from
     * `processPurchases`, on Dispatchers.IO.
     */
    inner class ProcessPurchasesCoroutine(
        private val purchases: Set<Purchase>,
        private val fromPurchaseFlow: Boolean,
    ) {

        fun run() {
            /*
          处理从查询中获取的购买记录和新购买记录。
         */

            val validPurchases = HashSet<Purchase>(purchases.size)
            // Only PURCHASED entries whose signature verifies go on. Other states are left out of
            // the cache update.
            purchases.forEach { purchase ->
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (isValidPurchase(purchase)) {
                            validPurchases += purchase
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        // 未经过验证
                        purchase.sku
                    }
                }
            }

            val consumables = ArrayList<Purchase>()
            val nonConsumables = ArrayList<Purchase>()

            // Sort into consumables and non-consumables
            validPurchases.forEach { purchase ->
                if (emptyList<String>().contains(purchase.sku)) {
                    consumables.add(purchase)
                } else {
                    nonConsumables.add(purchase)
                }
            }

            // This snapshot is taken before any change, so the stale-record check compares the old
            // cache with this pass.
            val localVerifiedPurchases: List<PurchaseRecord> = localCacheBillingClient.purchaseDao().getAll()


            //更新本地 Room 数据库中的订阅数据
            updateCachedPurchases(localVerifiedPurchases, validPurchases)
            // Stale records are deleted first, then the valid set is inserted. For example, a
            // cache of A and B with valid purchases B and C deletes A and inserts B and C.
            localCacheBillingClient.purchaseDao().insert(*validPurchases.toTypedArray())


            // 消耗品的处理
            consumables.forEach { purchase ->
                val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                playStoreBillingClient.consumeAsync(params, ConsumeListener)
            }

            // 非消耗品的处理
            nonConsumables.forEach { purchase ->
                if (!purchase.isAcknowledged) {
                    // Only purchases not yet acknowledged are sent. The listener gets the purchase
                    // and this repository.
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                    playStoreBillingClient.acknowledgePurchase(
                        params.build(),
                        AcknowledgeListener(purchase, this@BillingRepository)
                    )
                }
            }

            // 更新高级状态：第一个订阅记录决定状态和自动续订标记
            localCacheBillingClient.purchaseDao().getAll().forEach {
                // The first cached record whose sku starts with the prefix sets premium to true.
                // Example with prefix "sub_": for records "coins" and "sub_month", "coins" is
                // skipped and "sub_month" decides.
                if (it.sku.startsWith(Skus.subscriptionPrefix)) {
                    localCacheBillingClient.premiumStatusDao().insert(PremiumStatus(true))
                    // OK answers a purchase flow only: a restore pass posting it would reach every
                    // paywall attached later as a fresh success.
                    if (fromPurchaseFlow) mutablePurchaseStatus.postValue(PurchaseResult.OK)
                    Timber.d("Update auto renew status.")
                    // This stores the negation of that record's auto-renew flag.
                    AppPrefs.setBoolean(
                        "auto_renew_cancelled",
                        it.data.isAutoRenewing.not()
                    )
                    // Returning ends `run`, so the false insert below is skipped.
                    return
                }
            }
            // This is reached only when no cached record matched the prefix.
            localCacheBillingClient.premiumStatusDao().insert(PremiumStatus(false))
        }

        /**
         * Checks a SHA1withRSA signature over `originalJson`, using the X.509 public key decoded
         * from Base64. Empty data, key or signature gives false.
         */
        private fun isValidPurchase(purchase: Purchase): Boolean {
            val signedData = purchase.originalJson
            val signature = purchase.signature
            if (TextUtils.isEmpty(signedData) ||
                TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
                TextUtils.isEmpty(signature)
            ) {
                // Data is missing, can't validate.
                return false
            }

            val key: PublicKey = try {
                val decoded = Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)
                val keyFactory = KeyFactory.getInstance("RSA")
                val keySpec = X509EncodedKeySpec(decoded)
                keyFactory.generatePublic(keySpec)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                // This exception is not caught in `run`, so it ends the whole processing pass.
                throw IOException("Invalid key specification: $e")
            }
            val signatureBytes: ByteArray = try {
                // A signature that is not valid Base64 counts as an invalid purchase rather than
                // an error.
                Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                return false
            }

            return try {
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(key)
                // Kotlin's `toByteArray` encodes as UTF-8, so the bytes verified match the JSON
                // text.
                sig.update(signedData.toByteArray())
                sig.verify(signatureBytes)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeyException) {
                // A rejected key or a malformed signature counts as invalid. Only a missing
                // algorithm is thrown.
                false
            } catch (e: SignatureException) {
                false
            }

        }


    }

    /**
     * Removes cached purchases whose sku is not among the remote purchases.
     */
    private fun updateCachedPurchases(
        localPurchases: List<PurchaseRecord>,
        remotePurchases: Set<Purchase>,
    ) {
        // Records are matched by sku, not by purchase token. Any cached sku absent from the remote
        // set is deleted.
        localPurchases.onEach { oldPurchase ->
            val foundDuppe = remotePurchases.firstOrNull {
                it.sku == oldPurchase.sku
            }
            if (foundDuppe == null) {
                localCacheBillingClient.purchaseDao().delete(oldPurchase)
            }
        }
    }

    /** Sets the subscription prefix and SKUs (from remote config `premium_products`) before connecting. */
    fun updateSubSkus(prefix: String, products: List<String>) {
        // Setup reads these values, so this must run before `onBillingSetupFinished` fires.
        Skus.subscriptionPrefix = prefix
        // This copies into a new list, so later changes to the caller's list have no effect here.
        Skus.subsSkus = products.toMutableList()
    }

    /**
     * Process-wide mutable state shared by every instance and thread, with no synchronization.
     */
    object Skus {
        var subscriptionPrefix: String = ""

        // Subscription Skus
        var subsSkus =
            mutableListOf<String>()
    }

    companion object {

        /**
         * Volatile, together with the check inside `synchronized` in `get`, makes concurrent
         * callers all receive one instance.
         */
        @Volatile
        private var instance: BillingRepository? = null

        /**
         * `isValidPurchase` reads this Base64 X.509 RSA public key for every signature check.
         */
        private const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"

        operator fun get(application: Application): BillingRepository {
            // The first unlocked read skips the lock once the instance exists. The second read
            // stops a thread that waited on the lock from creating a second instance.
            return instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }
        }
    }

}
