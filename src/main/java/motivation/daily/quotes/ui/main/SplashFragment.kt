/*
 * Binds the splash screen to the shared QuoteViewModel: its navigation LiveData is passed to
 * SplashTransitionObserver for as long as the view exists.
 */
package motivation.daily.quotes.ui.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.ui.ext.getViewModelFactory
import app.main.listeners.SplashTransitionObserver
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseFragment
import motivation.daily.quotes.ui.quote.QuoteViewModel

/**
 * Splash screen which shows on start up.
 */
class SplashFragment : BaseFragment() {
    /**
     * activityViewModels returns the host activity's instance, so this is MainActivity's
     * quoteViewModel when hosted there.
     */
    private val viewModel by activityViewModels<QuoteViewModel> { getViewModelFactory() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewLifecycleOwner removes the observer when the view is destroyed, so a recreated view
        // does not stack observers.
        viewModel.navigation.observe(viewLifecycleOwner, SplashTransitionObserver(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.content_splash
    }
}
