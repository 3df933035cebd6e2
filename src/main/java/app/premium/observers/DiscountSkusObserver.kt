/*
 * Fills the discount screen's price views from the billing SKU details list, using the remote
 * product config to choose the entries. The popular product's price becomes the old price. The
 * discount product's price feeds the current-price and hint strings, and its details are stored as
 * the subscribe button's tag.
 */
package app.premium.observers

import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs

import com.google.android.material.card.MaterialCardView

import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.DiscountFragment

class DiscountSkusObserver<T>(private val fragment: DiscountFragment) : Observer<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T) {
        val details = t as List<AugmentedSkuDetailsEntity>
        // An empty list or a missing remote config leaves the views untouched.
        if (details.isNotEmpty()) {
            RemoteConfigs.getPremiumProducts()?.let { products ->
                val skuList = products.products
                // Keeps only configured SKUs, in the order billing delivered them.
                val sortedSkus = details.filter { sku -> skuList.contains(sku.sku) }
                val popularDetails = sortedSkus.firstOrNull { it.sku == products.popular }
                // Either lookup may yield null, in which case the views get a null price and the
                // button tag becomes null.
                val discountDetail = sortedSkus.firstOrNull { it.sku == products.discountProduct }

                fragment.requireView().findViewById<TextView>(R.id.discount_old_price).apply {
                    text = popularDetails?.price
                    isVisible = true
                }
                fragment.requireView().findViewById<TextView>(R.id.discount_cur_price).apply {
                    text = fragment.getString(R.string.premium_slide_2_price, discountDetail?.price)
                    isVisible = true
                }

                fragment.requireView().findViewById<TextView>(R.id.subscribe_hint).apply {
                    text = fragment.getString(
                        R.string.premium_slide_2_3_line,
                        discountDetail?.price
                    )
                    isVisible = true
                }

                fragment.requireView().findViewById<MaterialCardView>(R.id.subscribe_btn).apply {
                    tag = discountDetail
                }
            }
        }
    }
}
