/*
 * Sets up the B premium screen's single purchase button from the billing SKU details. The
 * configured products are kept, and the popular one, or else the first, is stored as the button's
 * tag. The option_tips text describes that entry's price and period, with the free trial length
 * when one exists.
 */
package app.premium.observers

import android.widget.TextView

import androidx.lifecycle.Observer

import billing.store.AugmentedSkuDetailsEntity
import app.config.RemoteConfigs

import com.google.android.material.card.MaterialCardView

import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.PremiumBFragment

import org.threeten.bp.Period

class PremiumBSkusObserver<T>(private val fragment: PremiumBFragment) : Observer<T>{

  @Suppress("UNCHECKED_CAST")
  override fun onChanged(t: T) {
    val details = t as List<AugmentedSkuDetailsEntity>
    if (details.isNotEmpty()) {
      val products = RemoteConfigs.getPremiumProducts()
      val skuList = products?.products
      val filteredDetails = mutableListOf<AugmentedSkuDetailsEntity>()
      // A null config product list leaves nothing to pick, unlike the A screen, which then keeps
      // every entry.
      if (skuList != null) {
        for (item in details){
          if (skuList.contains(item.sku))filteredDetails.add(item)
        }
      }
      val mainPurchaseIndex = filteredDetails.indexOfFirst {
        it.sku == fragment.billingViewModel.popularSku
      }.let { if (it < 0) 0 else it }
      filteredDetails.get(mainPurchaseIndex).let {
        fragment.requireView().findViewById<MaterialCardView>(R.id.btn).apply {
          tag = it
        }
        fragment.requireView().findViewById<TextView>(R.id.option_tips).apply {
          // The trial period is an ISO-8601 string parsed by threeten Period, and only its days
          // field is shown. So P3D gives 3, while P1M gives 0 because months are kept separately.
          text = if (it.freeTrialPeriod?.isNotEmpty() == true) {
            fragment.getString(
              R.string.sub_start_by, Period.parse(it.freeTrialPeriod).days, it.price,
              fragment.formatPeriod(it.subscriptionPeriod)
            )
          } else {
            fragment.getString(R.string.sub_start, it.price, fragment.formatPeriod(it.subscriptionPeriod))
          }
        }
      }

    }
  }
}
