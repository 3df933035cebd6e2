/*
 * Hosts a bottom sheet that picks one of three paywall fragments and embeds it synchronously into
 * R.id.content. The chosen fragment receives this dialog's own arguments.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels

import kotlinx.android.synthetic.main.fragment_premium_dialog.*

import motivation.daily.quotes.R
import app.config.AppPrefs
import app.ui.ext.getViewModelFactory

import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.quote.PremiumViewModel

class PremiumDialogFragment : BaseBottomSheetDialogFragment() {
    private val premiumViewModel by activityViewModels<PremiumViewModel> { getViewModelFactory() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_premium_dialog
    }

    override fun getSheetView(): View {
        return container.parent as View
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The trial flag outranks the A/B group: true always shows DiscountFragment, while null or
        // false falls through to the group check.
        val fragment = when {
            premiumViewModel.trialFlag.value == true -> DiscountFragment()
            AppPrefs.isDeviceTestA() -> PremiumAFragment()
            else -> PremiumBFragment()
        }
        // The same Bundle is passed on, so values such as "key_from" reach PremiumBFragment.
        fragment.arguments = arguments
        // The replacement runs immediately and does not throw if state has already been saved.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.content, fragment)
            .commitNowAllowingStateLoss()
    }
}
