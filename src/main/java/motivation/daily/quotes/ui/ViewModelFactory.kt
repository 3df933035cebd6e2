/*
 * Maps a requested view-model class to a new instance. The ad and billing models get only the app.
 * The quote, premium, favourite, search and social models also get the quotes repository, and the
 * pager model also gets a new, empty SavedStateHandle. A class that is not listed throws
 * IllegalArgumentException with the class name, so each new view model has to be added here before
 * a screen can request it.
 */
package motivation.daily.quotes.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.quotes.repo.QuotesRepository
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.favorite.FavoriteViewModel
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.main.InterstitialAdViewModel
import motivation.daily.quotes.ui.main.RewardVideoAdViewModel
import motivation.daily.quotes.ui.quote.PremiumViewModel
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteViewModel
import motivation.daily.quotes.ui.quote.QuoteViewPagerModel
import motivation.daily.quotes.ui.search.SearchViewModel
import motivation.daily.quotes.ui.social.FollowInstagramViewModel

/**
 * Makes the view models the screens ask for through getViewModelFactory(), with the app and its
 * quotes repository.
 */
class ViewModelFactory(private val app: QuotesApp, private val repository: QuotesRepository) :
    ViewModelProvider.Factory {

    /**
     * The when yields a plain ViewModel; the unchecked cast to T holds because each branch
     * constructs exactly the class it matched against.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Each request makes a new instance; reuse comes from the caller's ViewModelStore, not
        // from this factory.
        AdViewModel::class.java -> AdViewModel(app)
        BillingViewModel::class.java -> BillingViewModel(app)
        InterstitialAdViewModel::class.java -> InterstitialAdViewModel(app)
        RewardVideoAdViewModel::class.java -> RewardVideoAdViewModel(app)
        // From here on, models that read or write quotes share the one repository passed to the
        // factory.
        QuoteSyncViewModel::class.java -> QuoteSyncViewModel(app, repository)
        QuoteViewModel::class.java -> QuoteViewModel(app, repository)
        // the pager's model keeps nothing in its handle
        QuoteViewPagerModel::class.java -> QuoteViewPagerModel(SavedStateHandle(), app, repository)
        PremiumViewModel::class.java -> PremiumViewModel(app, repository)
        FavoriteViewModel::class.java -> FavoriteViewModel(app, repository)
        SearchViewModel::class.java -> SearchViewModel(app, repository)
        FollowInstagramViewModel::class.java -> FollowInstagramViewModel(app, repository)
        else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
    } as T
}
