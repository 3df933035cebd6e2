/*
 * Shows one native ad page: the background image follows the selected quote theme, the ad comes
 * from the activity-scoped ad view model, and a remove-ad label navigates to the remove-ads
 * screen. Both view models are scoped to the activity, so the theme and ad state are the same
 * objects other fragments of that activity see. Observers are bound in onViewCreated to the view
 * lifecycle. When the view is torn down, a new ad load is requested and the ad container is
 * emptied.
 */
package motivation.daily.quotes.ui.ad

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.Analytics
import app.ui.ext.getViewModelFactory
import app.ui.ext.loadImage
import app.ui.ext.navigateSafe
import app.ui.ad.listeners.NativeAdObserver
import app.ui.ad.listeners.RandomThemeObserver
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.quote.QuoteViewModel

class NativeAdFragment : BaseFragment(), View.OnClickListener {

    companion object

    /**
     * Read from the "position" argument in onCreate. requireArguments throws if the fragment was
     * created without arguments, and a missing key yields 0.
     */
    internal var position: Int = 0

    internal val quoteViewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }
    private val adViewModel by activityViewModels<AdViewModel> { getViewModelFactory() }

    override fun getLayoutId() = R.layout.fragment_native_ad

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        position = requireArguments().getInt("position")
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)

        requireView().findViewById<AppCompatTextView>(R.id.tv_remove_ad).setOnClickListener(this)

        // Each observer receives this fragment and is bound to viewLifecycleOwner, so updates stop
        // once the view is destroyed.
        quoteViewModel.selectedTheme.observe(viewLifecycleOwner, RandomThemeObserver(this))
        adViewModel.adData.observe(viewLifecycleOwner, NativeAdObserver(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adViewModel.loadAds(requireActivity())
        requireView().findViewById<FrameLayout>(R.id.ad_frame).removeAllViews()
    }

    /**
     * A null theme clears the image, so the previous theme's picture does not stay visible.
     */
    fun showBackground(theme: QuoteThemeEntities?) {
        if (theme == null) requireView().findViewById<ImageView>(R.id.bg)
            .setImageDrawable(null)
        else requireView().findViewById<ImageView>(R.id.bg)
            .loadImage(theme.bgName)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_remove_ad -> {
                navigateSafe(
                    R.id.action_to_remove_ads,
                    bundleOf(
                        "key_from" to "remove_ads"
                    )
                )
                // Logged on each tap of the remove-ad label, after the navigation request.
                Analytics.logEvent("ads_close")
            }
        }
    }
}
