/*
 * Shows a page that asks the user to follow on Instagram over the selected theme's background. A
 * follow flag in AppPrefs decides between a disabled "thanks" button and an active one. Theme and
 * status LiveData go to observer classes that receive this fragment. A tap shows a progress bar,
 * disables the button and opens Instagram. On the next onResume, the visible progress bar triggers
 * a status refresh in the view model's scope.
 */
package motivation.daily.quotes.ui.social

import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.google.android.material.card.MaterialCardView
import app.ui.ext.dpToPx
import app.ui.ext.getThemeColor
import app.ui.ext.getViewModelFactory
import app.ui.ext.loadImage
import app.config.AppPrefs
import app.share.InstagramShare
import app.follow.instagram.InstagramStatusObserver
import app.follow.instagram.QuoteThemeObserver
import app.follow.instagram.RefreshStatusCoroutine
import kotlinx.coroutines.launch
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.quote.QuoteViewModel
import app.util.AppUtils

class FollowInstagramFragment : BaseFragment(), View.OnClickListener {

    companion object


    /**
     * Scoped to the activity, so the selected theme is shared with other fragments of that
     * activity; viewModel below is scoped to this fragment.
     */
    internal val quoteViewModel: QuoteViewModel by activityViewModels { getViewModelFactory() }
    private val viewModel: FollowInstagramViewModel by viewModels { getViewModelFactory() }

    /**
     * Read in onCreate; requireArguments() throws if the fragment was created without arguments.
     */
    internal var position: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.follow_instagram_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One typeface is loaded once and applied to both the title and the button text.
        val typeface = AppUtils.loadTypeface(requireContext(), "theme/ttf/LeagueSpartan-Bold.ttf")
        listOf(
            findCachedViewById(R.id.title) as TextView,
            findCachedViewById(R.id.btn_text) as TextView
        ).forEach {
            it.typeface = typeface
        }

        (findCachedViewById(R.id.btn) as MaterialCardView).setOnClickListener(this)

        // Followed state: thanks text, button not clickable, theme background color and a 1 dp
        // white stroke.
        if (AppPrefs.getBoolean2("quote_is_follow_instagram", false)) {
            (findCachedViewById(R.id.btn_text) as TextView).text =
                getString(R.string.thanks_instagram_follow)
            (findCachedViewById(R.id.btn) as MaterialCardView).isClickable = false
            (findCachedViewById(R.id.btn) as MaterialCardView).setCardBackgroundColor(
                getThemeColor(R.attr.multiplyBtnBgColor)
            )
            (findCachedViewById(R.id.btn) as MaterialCardView).strokeColor = Color.WHITE
            (findCachedViewById(R.id.btn) as MaterialCardView).strokeWidth =
                (findCachedViewById(R.id.btn) as MaterialCardView).dpToPx(1)
        } else {
            (findCachedViewById(R.id.btn) as MaterialCardView).isClickable = true
        }

        // Both observers are bound to viewLifecycleOwner, so they stop receiving updates once the
        // view is destroyed.
        quoteViewModel.selectedTheme.observe(viewLifecycleOwner, QuoteThemeObserver(this))
        viewModel.instagramStatus.observe(viewLifecycleOwner, InstagramStatusObserver(this))
    }


    /**
     * A null theme clears the background; otherwise the image is loaded by the theme's bgName.
     */
    fun setBackground(theme: QuoteThemeEntities?) {
        if (theme == null) {
            (findCachedViewById(R.id.bg) as ImageView).setImageDrawable(null)
            return
        }
        (findCachedViewById(R.id.bg) as ImageView).loadImage(theme.bgName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = requireArguments().getInt("position")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }


    private var viewCache: SparseArray<View>? = null

    // Looks a view up through getView() and keeps it in the view cache
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: SparseArray<View>().also { viewCache = it }
        var view: View? = cache.get(id)
        if (view == null) {
            // With no view this returns null and caches nothing.
            val root = getView() ?: return null
            view = root.findViewById(id)
            // A missing id is stored as null, which get() also returns, so the next call searches
            // again.
            cache.put(id, view)
        }
        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn -> {
                (findCachedViewById(R.id.btn_progress_bar) as ProgressBar).visibility = View.VISIBLE
                (findCachedViewById(R.id.btn) as MaterialCardView).isClickable = false
                InstagramShare.openInstagram(requireContext())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onClick makes the progress bar visible, so a refresh runs when the user comes back after
        // tapping the button.
        if ((findCachedViewById(R.id.btn_progress_bar) as ProgressBar).visibility == View.VISIBLE) {
            viewModel.viewModelScope.launch { RefreshStatusCoroutine(viewModel).refreshStatus() }
        }
        // The timestamp is written on every resume, not only after a follow tap.
        AppPrefs
            .setLong("quote_add_follow_instagram_time", System.currentTimeMillis())
    }
}
