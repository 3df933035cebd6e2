/*
 * Fills the intro premium screen's three price options from the sku list. The list is filtered to
 * the remote-configured products and sorted. One sku goes to the popular slot, and the next two in
 * order fill the week and month slots. Each slot's text view gets the fragment's price text and
 * the sku itself as its tag. The fragment then becomes the click listener of all three slots.
 * After that, the prices for the current selection are refreshed and the week and month cards are
 * shown. An empty list changes nothing.
 */
package app.intro.listeners

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.config.RemoteConfigs
import billing.store.AugmentedSkuDetailsEntity
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

class IntroSkuListObserver<T>(private val fragment: IntroPremiumFragment) : Observer<T> {
    override fun onChanged(value: T) {
        (value as List<AugmentedSkuDetailsEntity>).let { skus ->
            if (skus.isNotEmpty()) {
                // Without a configured product list every sku is kept
                val products = RemoteConfigs.getPremiumProducts()?.products
                // Filtering comes before sorting, so the slot order follows the natural ordering
                // of the AugmentedSkuDetailsEntity items that remain.
                val filteredSkus = skus.filter { sku ->
                    products?.contains(sku.sku) ?: true
                }.sorted()
                // Entry and exit trace of the premium options setup
                val trace = tracing.MethodTrace("IntroPremiumFragment", "setupPremiumOptions")
                trace.param("sortedSkus", filteredSkus)
                trace.log()
                val startTime = System.currentTimeMillis()
                // Slots are filled only when at least three skus remain; with one or two, the
                // cards below are still made visible but keep whatever text they had.
                if (filteredSkus.size >= 3) {
                    var indexOfPopular = filteredSkus.indexOfFirst { it.sku == fragment.billingViewModel.popularSku }
                    // Falls back to the second sku when the view model's popular sku is not in the
                    // list. For example, sorted [a, b, c] with popular c gives index 2, so a goes
                    // to week and b to month; with no match, b is popular, a is week and c is
                    // month.
                    if (indexOfPopular < 0) indexOfPopular = 1
                    fragment.requireView().findViewById<TextView>(R.id.popular_sku_text_view)
                            .text = fragment.buildPriceText(filteredSkus[indexOfPopular])
                    fragment.requireView().findViewById<TextView>(R.id.popular_sku_text_view)
                            .tag = filteredSkus[indexOfPopular]

                    var count = 0
                    // count allows only two non-popular slots, so a fourth or later sku matches no
                    // branch and is not shown.
                    filteredSkus.forEachIndexed { index, augmentedSkuDetailsEntity ->
                        when {
                            index == indexOfPopular -> { // skip popular index
                            }
                            count == 0 -> {
                                fragment.requireView().findViewById<TextView>(R.id.week_sku_text_view).text =
                                        fragment.buildPriceText(
                                                augmentedSkuDetailsEntity
                                        )
                                fragment.requireView().findViewById<TextView>(R.id.week_sku_text_view)
                                        .tag = augmentedSkuDetailsEntity
                                count++
                            }
                            count == 1 -> {
                                fragment.requireView().findViewById<TextView>(R.id.month_sku_text_view).text =
                                        fragment.buildPriceText(
                                                augmentedSkuDetailsEntity
                                        )
                                fragment.requireView().findViewById<TextView>(R.id.month_sku_text_view)
                                        .tag = augmentedSkuDetailsEntity
                                count++
                            }
                        }
                    }
                    listOf<View>(
                            fragment.requireView().findViewById(R.id.month_sku_card_view),
                            fragment.requireView().findViewById(R.id.week_sku_card_view),
                            fragment.requireView().findViewById(R.id.popular_sku_text_view)
                    ).forEach {
                        it.setOnClickListener(fragment)
                    }
                }
                tracing.logMethodExecutionTime("IntroPremiumFragment", "setupPremiumOptions", System.currentTimeMillis() - startTime, "void")
                // Prices for an already selected sku are applied again, since the slots have just
                // received new text.
                fragment.billingViewModel.selectedSkuLiveData.value?.let {
                    IntroPremiumFragment.updatePrices(fragment, it)
                }
                fragment.requireView().findViewById<FrameLayout>(R.id.week_sku_card_view)
                        .visibility = View.VISIBLE
                fragment.requireView().findViewById<FrameLayout>(R.id.month_sku_card_view)
                        .visibility = View.VISIBLE
            }
        }
    }

}
