/*
 * Shows a premium page that embeds a slide variant chosen by premiumFlag and draws the selected
 * quote theme's background behind it. PremiumThemeObserver receives this fragment and can call
 * bindBackground whenever selectedTheme changes. The position argument is read once, in onCreate.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels

import kotlinx.android.synthetic.main.fragment_premium.*

import motivation.daily.quotes.R
import app.ui.ext.getViewModelFactory
import app.ui.ext.loadImage
import app.premium.observers.PremiumThemeObserver

import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.quote.PremiumViewModel
import motivation.daily.quotes.ui.quote.QuoteViewModel

class PremiumFragment : BaseFragment() {
    internal val viewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }
    private val premiumViewModel by activityViewModels<PremiumViewModel> { getViewModelFactory() }
    internal var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments; a missing
        // "position" key yields 0.
        position = requireArguments().getInt("position")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fragment = when {
            // Only an explicit true selects the discount slide; null or false shows
            // SlidePremiumFragment.
            premiumViewModel.premiumFlag.value == true -> SlideDiscountFragment()
            else -> SlidePremiumFragment()
        }
        fragment.arguments = arguments

        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.content, fragment)
            .commitNowAllowingStateLoss()

        // Tied to the view lifecycle, so background updates stop once the view is destroyed.
        viewModel.selectedTheme.observe(viewLifecycleOwner, PremiumThemeObserver(this))
    }

    fun bindBackground(entity: QuoteThemeEntities?) {
        // A null theme clears the image, so the previous theme's background does not stay visible.
        if (entity == null) {
            bg.setImageDrawable(null)
            return
        }
        bg.loadImage(entity.bgName)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_premium
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
