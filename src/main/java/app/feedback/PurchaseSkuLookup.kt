/*
 * Finds the first stored purchase whose SKU contains the subscription prefix and passes that SKU
 * to a callback on the main thread, or null if none matches.
 */
package app.feedback

import android.content.Context
import app.billing.repository.BillingRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import motivation.daily.quotes.iap.db.LocalBillingDb

class PurchaseSkuLookup(
    private val scope: CoroutineScope,
    private val context: Context,
    private val callback: (String?) -> Unit
) {
    fun getPurchaseSku() = scope.launch() {
        val localDatabase = LocalBillingDb.getInstance(context)
        val history = localDatabase.purchaseDao().getAll()
        val purchaseSku = history.find {
            it.sku.contains(BillingRepository.Skus.subscriptionPrefix)
        }?.sku

        // The callback is launched in GlobalScope on Main rather than in the given scope, so UI
        // code can use the result.
        GlobalScope.launch(Dispatchers.Main) {
            callback(purchaseSku)
        }
    }
}
