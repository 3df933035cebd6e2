package app.billing.repository

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import timber.log.Timber

/** Logs the answer to a consume request. */
object ConsumeListener : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        Timber.d("consume $purchaseToken: ${billingResult.responseCode} ${billingResult.debugMessage}")
    }
}

/** Logs the answer to an acknowledge request; a lost connection is reopened as elsewhere in the repository. */
class AcknowledgeListener(
    private val purchase: Purchase,
    private val repository: BillingRepository,
) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Timber.d("acknowledge ${purchase.sku}: ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
            repository.connectToBillingService()
        }
    }
}
