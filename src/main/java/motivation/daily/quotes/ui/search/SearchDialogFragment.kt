/*
 * Shows search as a bottom sheet that holds a SearchView and a result list. Submitting a query
 * passes it to SearchViewModel.executeSearch. The results, loading and empty-state LiveData are
 * observed through listener objects bound to viewLifecycleOwner, so they stop when the view is
 * destroyed. The keyboard is hidden on submit, pause and view destruction.
 */
package motivation.daily.quotes.ui.search

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchDismissListener
import app.search.SearchFocusListener
import app.search.SearchResultClickListener
import app.search.SearchResultObserver
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.quote.QuoteViewModel
import motivation.daily.quotes.ui.views.WrapLinearLayoutManager
import app.search.SearchStateObserver

class SearchDialogFragment : BaseBottomSheetDialogFragment() {

	private val quoteViewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }
	val viewModel by viewModels<SearchViewModel> { getViewModelFactory() }
	lateinit var adapter: SearchAdapter

	override fun getLayoutId() = R.layout.search_fragment
	/**
	 * `requireView` throws if the view does not exist, so the sheet can only be looked up while
	 * the view exists.
	 */
	override fun getSheetView(): View {
		val rootView = requireView()
			.findViewById<CoordinatorLayout>(R.id.root_view)
		return rootView.parent as View // Returns the root view's parent
	}

	/**
	 * Uses the given view's window token, so the view must still be attached for the keyboard to
	 * close.
	 */
	fun hideKeyboard(view: View) {
		val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		val rootView = requireView().findViewById<CoordinatorLayout>(R.id.root_view)
		hideKeyboard(rootView)
	}

	/**
	 * The keyboard is hidden before the superclass pause runs, while the search view is still
	 * reachable.
	 */
	override fun onPause() {
		val searchView = requireView().findViewById<androidx.appcompat.widget.SearchView>(R.id.search_view)
		hideKeyboard(searchView)
		super.onPause()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView()
			.findViewById<Toolbar>(R.id.toolbar)
			.setTitle(R.string.search)
		requireView()
			.findViewById<Toolbar>(R.id.toolbar)
			.setNavigationIcon(R.drawable.ic_close_24px)
		requireView()
			.findViewById<Toolbar>(R.id.toolbar)
			.setNavigationOnClickListener(
				SearchDismissListener(this)
			)

		val searchView = requireView()
			.findViewById<androidx.appcompat.widget.SearchView>(R.id.search_view)
		searchView.setOnQueryTextListener(
			object : androidx.appcompat.widget.SearchView.OnQueryTextListener {

				// Typing alone does nothing; a search runs only on submit.
				override fun onQueryTextChange(newText: String?): Boolean {
					return true // Nothing to do
				}

				// A null query becomes "", which the view model treats as shorter than two
				// characters and answers with an empty result list. Clearing focus keeps the
				// keyboard from returning, and returning true stops SearchView's default submit
				// handling.
				override fun onQueryTextSubmit(query: String?): Boolean {
					viewModel.executeSearch(query ?: "")

					hideKeyboard(searchView)
					searchView.clearFocus()
					return true
				}
			}
		)

		searchView.setOnQueryTextFocusChangeListener(
			SearchFocusListener(this)
		)

		// `lastQuery` starts as "", so a fresh view model focuses the field. A view model that
		// kept an earlier query does not.
		if (viewModel.lastQuery.isNullOrEmpty()) {
			searchView.requestFocus()
		}

		// `adapter` is lateinit, so touching it before this line throws.
		adapter = SearchAdapter()
		requireView()
			.findViewById<RecyclerView>(R.id.recycler_view)
			.layoutManager = WrapLinearLayoutManager(requireContext())

		requireView()
			.findViewById<RecyclerView>(R.id.recycler_view)
			.adapter = adapter

		adapter.setOnItemClickListener(SearchResultClickListener(this))

		viewModel.results.observe(
			viewLifecycleOwner,
			SearchResultObserver(this)
		)

		// The first argument tells the shared observer class which state it receives: 0 for
		// loading and 1 for the empty state.
		viewModel.loading.observe(
			viewLifecycleOwner,
			SearchStateObserver(0, this)
		)

		viewModel.emptyState.observe(
			viewLifecycleOwner,
			SearchStateObserver(1, this)
		)

		// `submit = true` fires `onQueryTextSubmit`, so a query passed in the arguments is
		// searched at once. This only works because the listener was registered above.
		arguments?.getString("key")?.let {
			searchView.setQuery(it, true)
		}
	}
}
