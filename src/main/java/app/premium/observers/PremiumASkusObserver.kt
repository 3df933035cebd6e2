/*
 * Lays out the A premium screen's subscription options from the billing SKU details list. Entries
 * are filtered to the configured products and sorted by their natural order. The popular entry is
 * tagged on the popular view, and the first two others fill the week and month views with price
 * spans and tags. Card clicks go to the fragment, and the selection's price text is then
 * refreshed.
 */
package app.premium.observers

import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs

import com.google.android.material.card.MaterialCardView

import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.PremiumAFragment

class PremiumASkusObserver<T>(private val fragment: PremiumAFragment) : Observer<T>{

  @Suppress("UNCHECKED_CAST")
  override fun onChanged(t: T) {
    val details = t as List<AugmentedSkuDetailsEntity>
    if (details.isNotEmpty()) {
      val products = RemoteConfigs.getPremiumProducts()
      // If the config or its product list is null, every entry is kept. A filter that matches
      // nothing still yields an empty list rather than falling back.
      val filteredDetails: List<AugmentedSkuDetailsEntity> = products?.products?.let { skuList ->
        details.filter { sku -> skuList.contains(sku.sku) }
      } ?: details
      val sortedSkus = filteredDetails.sorted()
      // Method trace: logs the arguments on entry, the duration on exit
      val trace = tracing.MethodTrace("PremiumAFragment", "setupPremiumOptions")
      trace.param("sortedSkus", sortedSkus)
      trace.log()
      val startTime = System.currentTimeMillis()
      // With fewer than three entries no option view is filled, yet the timing is still logged and
      // the week and month cards below still become visible.
      if (sortedSkus.size >= 3) {
        val mainPurchaseIndex = sortedSkus.indexOfFirst {
          it.sku == fragment.billingViewModel.popularSku
        }.let { if (it < 0) 1 else it }

        fragment.requireView().findViewById<TextView>(R.id.popular_sku_text_view).apply {
          tag = sortedSkus.get(mainPurchaseIndex)
        }

        // index counts the non-popular entries. With sorted [a, b, c] and c popular, a goes to
        // week and b to month, and any fourth or later entry is ignored.
        var index = 0
        sortedSkus.forEachIndexed { i, sku ->
          if (i == mainPurchaseIndex) return@forEachIndexed
          when (index) {
            0 -> {
              fragment.requireView().findViewById<TextView>(R.id.week_sku_text_view).apply {
                text = fragment.buildPriceSpan(sku)
                tag = sku
              }
              index++
            }

            1 -> {
              fragment.requireView().findViewById<TextView>(R.id.month_sku_text_view).apply {
                text = fragment.buildPriceSpan(sku)
                tag = sku
              }
              index++
            }
          }
        }

        listOf<MaterialCardView>(
          fragment.requireView().findViewById(R.id.month_sku_card_view),
          fragment.requireView().findViewById(R.id.week_sku_card_view),
          fragment.requireView().findViewById(R.id.popular_sku_card_view)
        ).forEach {
          it.setOnClickListener(fragment)
        }
        tracing.logMethodExecutionTime("PremiumAFragment", "setupPremiumOptions", System.currentTimeMillis() - startTime, "void")
      } else {
        tracing.logMethodExecutionTime("PremiumAFragment", "setupPremiumOptions", System.currentTimeMillis() - startTime, "void")
      }
      fragment.billingViewModel.selectedSku.value?.let { PremiumAFragment.updatePriceText(fragment, it) }
      fragment.requireView().findViewById<MaterialCardView>(R.id.week_sku_card_view).isVisible = true
      fragment.requireView().findViewById<MaterialCardView>(R.id.month_sku_card_view).isVisible = true
    }
  }
}
