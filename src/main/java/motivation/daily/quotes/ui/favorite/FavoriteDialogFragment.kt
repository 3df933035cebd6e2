/*
 * Shows the favorite quotes in a bottom sheet. onViewCreated sets the toolbar title and wires its
 * close button, then sets the empty-state text and icon of the MultiStateView. It then attaches a
 * FavoriteAdapter to the RecyclerView and observes the favorites list of the activity-scoped
 * FavoriteViewModel. The adapter field is assigned before observing starts, because LiveData that
 * already holds a list delivers it to a new observer once its owner is active.
 */
package motivation.daily.quotes.ui.favorite

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.kennyc.view.MultiStateView
import app.ui.ext.getViewModelFactory
import app.ui.favorite.listeners.DismissClickListener
import app.ui.favorite.listeners.FavoriteItemClickListener
import app.ui.favorite.listeners.FavoriteListObserver
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.quote.QuoteViewModel
import motivation.daily.quotes.ui.views.WrapLinearLayoutManager

class FavoriteDialogFragment : BaseBottomSheetDialogFragment() {

    /**
     * The draggable sheet is the parent of the root CoordinatorLayout. Because requireView throws
     * when there is no view, this can only be called while the fragment's view exists.
     */
    override fun getSheetView(): View =
        requireView().findViewById<CoordinatorLayout>(R.id.root_view).parent as View

    override fun getLayoutId(): Int = R.layout.dialog_collection_list

    /**
     * activityViewModels scopes the view model to the host activity. Other screens of that
     * activity that use the same factory therefore share this instance and its state.
     */
    private val quoteViewModel: QuoteViewModel by activityViewModels {
        getViewModelFactory()
    }

    /**
     * Because this FavoriteViewModel is shared with the activity, favorites changed elsewhere in
     * the activity reach this sheet through the same LiveData.
     */
    private val viewModel: FavoriteViewModel by activityViewModels {
        getViewModelFactory()
    }

    /**
     * This field is assigned in onViewCreated, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: FavoriteAdapter

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.my_favorite_title)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_clear)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(DismissClickListener(this))
        // getView is nullable here, so the empty-state text and favorite icon are applied only
        // when an EMPTY view exists.
        requireView().findViewById<MultiStateView>(R.id.multi_state_view).getView(MultiStateView.ViewState.EMPTY)?.let {
            it.findViewById<AppCompatTextView>(R.id.error_view).text = getString(R.string.empty_list)
            it.findViewById<AppCompatTextView>(R.id.error_view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite, 0, 0)
        }
        adapter = FavoriteAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = WrapLinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setOnItemClickListener(FavoriteItemClickListener(this))

        // viewLifecycleOwner ties the subscription to the view, so it ends when the view is
        // destroyed and a recreated view registers a fresh observer.
        viewModel.favorites.observe(viewLifecycleOwner, FavoriteListObserver(this))
    }
}
