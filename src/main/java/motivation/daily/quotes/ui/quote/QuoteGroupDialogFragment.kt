/*
 * Shows a bottom sheet of quote groups whose rows can be toggled, using view models from the
 * activity's store so billing and quote state is shared with the activity's other screens.
 * onViewCreated reads the fromRemainder argument and seeds the adapter's selected titles from the
 * matching AppPrefs list. It then observes purchase status and the group list, passing this
 * fragment to each observer. On teardown the category is reapplied only for the regular sheet, and
 * only once needsRefresh is true.
 */
package motivation.daily.quotes.ui.quote

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import app.quote.observer.CategoryItemClickListener
import app.quote.observer.GroupListObserver
import app.quote.observer.UnlockAllObserver
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.favorite.FavoriteViewModel
import motivation.daily.quotes.ui.views.WrapLinearLayoutManager

class QuoteGroupDialogFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Scoped to the activity's view model store rather than the fragment, so this instance
     * outlives the dialog.
     */
    private val billingViewModel by createViewModelLazy(
        BillingViewModel::class,
        { requireActivity().viewModelStore },
        { getViewModelFactory() }
    )
    val favoriteViewModel by createViewModelLazy(
        FavoriteViewModel::class,
        { requireActivity().viewModelStore },
        { getViewModelFactory() }
    )
    private val quoteViewModel by createViewModelLazy(
        QuoteViewModel::class,
        { requireActivity().viewModelStore },
        { getViewModelFactory() }
    )

    lateinit var adapter: QuoteGroupAdapter

    var fromRemainder: Boolean = false
    /**
     * Nothing in this class sets it to true.
     */
    var needsRefresh: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_quote_group
    }

    override fun getSheetView(): View {
        // Returns the container's parent rather than the container itself.
        return requireView().findViewById<CoordinatorLayout>(R.id.container).parent as View
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvUnlock) {
            navigateSafe(
                R.id.iap, bundleOf("key_from" to "cat_unlock_all")
            )

        } else if (v?.id == R.id.tvDone) {
            // Allows state loss so dismissal does not throw if the click lands after state was
            // saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (needsRefresh && !fromRemainder) {
            quoteViewModel.applyQuoteCategory()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing bundle or a missing key both yield false, which selects the regular category
        // list.
        fromRemainder = arguments?.getBoolean("fromRemainder") ?: false

        requireView().findViewById<TextView>(R.id.tvUnlock).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener(this)

        adapter = QuoteGroupAdapter()
        adapter.selectedTitles =
            if (fromRemainder) AppPrefs.quoteRemainderCategoryTitles else AppPrefs.quoteCategoryTitles
        adapter.setOnItemChildClickListener(
            CategoryItemClickListener(
                this
            )
        )
        // Only iv_toggle clicks inside a row reach CategoryItemClickListener.
        arrayOf(R.id.iv_toggle).forEach { adapter.addChildClickViewIds(it) }

        val list = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = WrapLinearLayoutManager(requireContext())
        list.adapter = adapter

        billingViewModel.purchaseStatusLiveData.observe(
            viewLifecycleOwner, UnlockAllObserver(
                this
            )
        )
        quoteViewModel.groups.observe(viewLifecycleOwner, GroupListObserver(this))
    }
}
