/*
 * Fills the discount intro screen from a list of store products. It keeps those listed in the
 * remote premium configuration and shows the popular product's price as the old price. The
 * discount product's price goes into the current-price and trial texts, and the discount product
 * itself is stored as the subscribe button's tag. It does nothing for an empty list or when no
 * configuration is available.
 */
package app.intro.listeners

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroDiscountFragment

class DiscountSkuObserver<T>(val fragment: IntroDiscountFragment) : Observer<T> {
    override fun onChanged(value: T) {
        // Unchecked cast: the observed value must be a list of these entities.
        val skus = value as List<AugmentedSkuDetailsEntity>
        if (skus.isEmpty()) return
        val product = RemoteConfigs.getPremiumProducts() ?: return

        val available = skus.filter { product.products.contains(it.sku) }
        val popular = available.find { it.sku == product.popular }
        val discount = available.find { it.sku == product.discountProduct }

        val root = fragment.requireView()

        root.findViewById<TextView>(R.id.discount_old_price).apply {
            text = popular?.price
            visibility = View.VISIBLE
        }

        root.findViewById<TextView>(R.id.discount_cur_price).apply {
            text = fragment.getString(R.string.just_price, discount?.price)
            visibility = View.VISIBLE
        }

        root.findViewById<TextView>(R.id.subscribe_hint).apply {
            text = fragment.getString(R.string.trial, discount?.price)
            visibility = View.VISIBLE
        }

        root.findViewById<MaterialCardView>(R.id.subscribe_btn).apply {
            tag = discount
        }

    }
}
