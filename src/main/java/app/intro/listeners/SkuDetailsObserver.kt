/*
 * Fills the intro paywall's purchase button from store product details. It keeps only the products
 * named in the remote config and picks the one selected in the view model, or else the first. It
 * then stores the chosen product as the button's tag and writes the price text, with a separate
 * format when there is a free trial.
 */
package app.intro.listeners

import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBPremiumFragment
import org.threeten.bp.Period

class SkuDetailsObserver<T>(private val fragment: IntroBPremiumFragment): Observer<T> {

    override fun onChanged(t: T) {
        val skus = t as List<AugmentedSkuDetailsEntity>
        // An empty list returns before the button or price text is touched.
        if (skus.isEmpty()) return
        val premiumProducts = RemoteConfigs.getPremiumProducts()
        val products = premiumProducts?.products
        val skuDetailsList = mutableListOf<AugmentedSkuDetailsEntity>()
        // When the remote config has no product list, nothing is copied into skuDetailsList.
        if (premiumProducts != null && products != null) {
            for (skuDetailsIt in skus) {
                if (products.contains(skuDetailsIt.sku)) {
                    skuDetailsList.add(skuDetailsIt)
                }
            }
        }
        val selectedIndex = skuDetailsList.indexOfFirst { skuDetailsEntity ->
            skuDetailsEntity.sku == fragment.viewModel.selectedSku.value
        }
        val skuDetailsEntity = skuDetailsList[if (selectedIndex < 0) 0 else selectedIndex]
        val btnSubs = fragment.requireView().findViewById<MaterialCardView>(R.id.btn)
        btnSubs.tag = skuDetailsEntity
        val tvPrice = fragment.requireView().findViewById<TextView>(R.id.option_tips)
        val freeTrialPeriod = skuDetailsEntity.freeTrialPeriod
        // A null or empty trial period uses the plain price and period format. Otherwise the
        // ISO-8601 string is parsed and only its days field is shown: P7D and P1W both give 7,
        // while P1M gives 0.
        tvPrice.text = if (freeTrialPeriod.isNullOrEmpty()) {
            fragment.getString(R.string.buy_price_period_format,
                skuDetailsEntity.price,
                fragment.formatPeriod(skuDetailsEntity.subscriptionPeriod))
        } else {
            fragment.getString(R.string.buy_price_period_trial_format,
                Period.parse(freeTrialPeriod).days,
                skuDetailsEntity.price,
                fragment.formatPeriod(skuDetailsEntity.subscriptionPeriod))
        }
    }
}
