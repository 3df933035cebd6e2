/*
 * Sets up the premium slide's product option each time a new product list arrives. The list is
 * narrowed to the configured products, or kept whole when there is no configuration, and then
 * traced. When at least three products remain, the popular text view is tagged with the
 * preselected product and the popular card's clicks are routed to the fragment. Execution time is
 * logged on both the early exit and the normal end; timing starts only after the trace call.
 */
package app.premium.observers

import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.SlidePremiumFragment
import tracing.MethodTrace
import tracing.logMethodExecutionTime

class PremiumSkuObserver(
    val fragment: SlidePremiumFragment
) : Observer<List<AugmentedSkuDetailsEntity>> {
    override fun onChanged(skus: List<AugmentedSkuDetailsEntity>) {
        if (skus.isEmpty()) {
            return
        }

        // keep only the skus offered by the remote config, if it lists any
        val displayedSkus = skus
            .let { raw ->
                RemoteConfigs.getPremiumProducts()?.products
                    ?.let { monetizedSkus ->
                        raw.filter { monetizedSkus.contains(it.sku) }
                    } ?: raw
            }

        // A plain copy: nothing is sorted here, so the order is that of the incoming list.
        val sortedSkus = displayedSkus.toList()

        with(MethodTrace("SlidePremiumFragment", "setupPremiumOptions")) {
            param("sortedSkus", sortedSkus)
            log()
        }

        val begin = System.currentTimeMillis()
        // With fewer than three products, setup is skipped entirely, leaving no tag and no click
        // listener.
        if (sortedSkus.size < 3) {
            logMethodExecutionTime("SlidePremiumFragment", "setupPremiumOptions", System.currentTimeMillis() - begin, "void")
            return
        }

        // preselect the current sku, else the second one
        val iDefaultSelectedTemp = sortedSkus
            .indexOfFirst { skuDetails ->
                skuDetails.sku == fragment.billingViewModel.selectedSku.value
            }
        // Example: with products [a, b, c] and c selected, the index is 2; with nothing selected,
        // or a selection not in the list, it falls back to 1, which is b.
        val iDefaultSelected = if (iDefaultSelectedTemp < 0) 1 else iDefaultSelectedTemp

        with(fragment.requireView().findViewById<TextView>(R.id.popular_sku_text_view)) {
            tag = sortedSkus[iDefaultSelected]
        }

        var selected = 0
        sortedSkus
            .forEachIndexed { index, _ ->
                if (index != iDefaultSelected && (selected == 0 || selected == 1)) {
                    selected += 1
                }
            }

        listOf(fragment.requireView().findViewById<MaterialCardView>(R.id.popular_sku_card_view))
            .forEach {
                // The fragment itself is passed as the listener, so it must implement
                // View.OnClickListener.
                it.setOnClickListener(fragment)
            }

        logMethodExecutionTime("SlidePremiumFragment", "setupPremiumOptions", System.currentTimeMillis() - begin, "void")
    }

}
