/*
 * Fills the discount slide's price views and the subscribe card's tag each time a new list of
 * store product details arrives. The remote premium configuration decides which products count.
 * The configured popular product supplies the text of the old price view, and the configured
 * discount product supplies the current price through a formatted string. The discount product's
 * entity is then stored as the subscribe card's tag.
 */
package app.premium.observers

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.SlideDiscountFragment

class DiscountSkuObserver(
    val fragment: SlideDiscountFragment
) : Observer<List<AugmentedSkuDetailsEntity>> {
    override fun onChanged(skus: List<AugmentedSkuDetailsEntity>) {
        // An empty list or an absent configuration leaves every view untouched; this early return
        // is what the non-null assertion on the next read relies on.
        if (skus.isEmpty() || RemoteConfigs.getPremiumProducts() == null) {
            return
        }

        val premium = RemoteConfigs.getPremiumProducts()!!

        // keep only the skus offered by the remote config
        val displayedSkus = skus
            .filter { premium.products.contains(it.sku) }

        // Either lookup is null when its configured id is not among the filtered products; the old
        // price text and the card tag then become null.
        val popularSku = displayedSkus
            .find { it.sku == premium.popular }
        val discountSku = displayedSkus
            .find { it.sku == premium.discountProduct }

        fragment.requireView().findViewById<TextView>(R.id.discount_old_price).also { button ->
            button.text = popularSku?.price
            button.visibility = View.VISIBLE
        }
        fragment.requireView().findViewById<TextView>(R.id.discount_cur_price).also { button ->
            button.text = fragment.getString(R.string.discount_cycle_29, discountSku?.price)
            button.visibility = View.VISIBLE
        }

        fragment.requireView().findViewById<MaterialCardView>(R.id.subscribe_btn).also { button ->
            button.tag = discountSku
        }

    }

}
