/*
 * Drives subscription purchases for the UI through a BillingRepository. On creation it selects the
 * remote-config popular SKU, passes the configured subscription SKUs to the repository, builds a
 * Play Billing client with the repository as purchase listener, connects it and attaches the local
 * billing database. Screens observe the repository's LiveData exposed here, change the choice with
 * selectSku, then call makePurchase. onCleared ends the billing connection.
 */
package motivation.daily.quotes.iap

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.RemoteConfigs
import app.billing.repository.BillingRepository
import app.billing.repository.PurchaseResult
import billing.store.AugmentedSkuDetailsEntity
import billing.store.PremiumStatus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import motivation.daily.quotes.iap.db.LocalBillingDb

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    val selectedSku = MutableLiveData<String>()
    val selectedSkuLiveData: LiveData<String> = selectedSku
    val repository = BillingRepository.get(application)

    init {
        // popularSku is a getter with no backing field, so reading it here before its declaration
        // still queries RemoteConfigs; it yields an empty string when no premium products are
        // configured.
        selectedSku.value = popularSku
        RemoteConfigs.getPremiumProducts()?.let {
            repository.updateSubSkus(it.prefix, it.products)
        }
        // Connect to Play Billing and open the local purchase cache
        repository.playStoreBillingClient = BillingClient.newBuilder(repository.application.applicationContext)
            .enablePendingPurchases()
            .setListener(repository)
            .build()
        repository.connectToBillingService()
        repository.localCacheBillingClient = LocalBillingDb.getInstance(repository.application)
    }

    val skuDetailsLiveData: LiveData<PremiumStatus> = repository.premiumStatusLiveData
    val purchaseStatusLiveData = repository.purchaseStatus
    val skuDetailsListLiveData = repository.subsSkuDetailsListLiveData

    val popularSku: String
        get() = RemoteConfigs.getPremiumProducts()?.popular ?: ""

    fun selectSku(skuDetails: AugmentedSkuDetailsEntity) {
        selectedSku.value = skuDetails.sku
    }

    fun makePurchase(activity: Activity, augmentedSkuDetails: AugmentedSkuDetailsEntity?) {
        val skuDetailsParams: AugmentedSkuDetailsEntity?
        skuDetailsParams = if (augmentedSkuDetails == null) {
            // With no entity passed, the entry matching the selected SKU is used; if the list is
            // not loaded or nothing matches, no flow is launched.
            skuDetailsListLiveData.value?.find { it.sku == selectedSkuLiveData.value }
        } else augmentedSkuDetails
        skuDetailsParams?.let {
            // A null originalJson makes this throw.
            val skuDetails = SkuDetails(it.originalJson!!)
            val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            repository.playStoreBillingClient.launchBillingFlow(activity, purchaseParams)
            // postValue delivers IDLE to observers later, on the main thread.
            repository.mutablePurchaseStatus.postValue(PurchaseResult.IDLE)
        }
    }

    override fun onCleared() {
        super.onCleared()
        repository.playStoreBillingClient.endConnection()
    }

}
