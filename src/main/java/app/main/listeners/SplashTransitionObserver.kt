/*
 * Moves the app on from the splash screen 1300 ms after a pager section arrives. The step is
 * posted on the splash container view, so nothing happens if the view is gone. The love flavor
 * goes to the force-upgrade screen whatever the section is, and falls back to the tutorial path
 * when that navigation throws. Other flavors post a SplashNavigateRunnable built from a kind
 * number and this observer.
 */
package app.main.listeners

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.config.AppConfig
import app.quote.observer.PagerSection
import motivation.daily.quotes.BuildConfig
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.main.SplashFragment
import motivation.daily.quotes.ui.main.SplashFragmentDirections

class SplashTransitionObserver<T>(@JvmField val fragment: SplashFragment) : Observer<T> {
    override fun onChanged(splashTransition: T) {
        val delay = 1300L
        when {
            BuildConfig.FLAVOR == "love" -> {
                fragment.view?.findViewById<ConstraintLayout>(R.id.cl_container)?.postDelayed({
                    try {
                        fragment.findNavController().navigate(SplashFragmentDirections.actionToForceUpgradePatch())
                    } catch (e: Exception) {
                        navSplashTransition(fragment)
                    }
                }, delay)
            }
            // INTRO opens tutorial A or B by the device's group (SplashNavigateRunnable kind 2). Any
            // other section, including null, opens the quotes screen (kind 1).
            splashTransition as PagerSection? == PagerSection.INTRO_FRAGMENT -> {
                fragment.view?.findViewById<ConstraintLayout>(R.id.cl_container)?.postDelayed(SplashNavigateRunnable(2, this), delay)
            }
            else -> {
                fragment.view?.findViewById<ConstraintLayout>(R.id.cl_container)?.postDelayed(SplashNavigateRunnable(1, this), delay)
            }
        }
    }

    /**
     * inTutorial defaults to false, so the love-flavor fallback only opens the tutorial.
     */
    private fun navSplashTransition(fragment: SplashFragment, inTutorial: Boolean = false) {
        // The section comes again once the sync ends: the splash leaves only once (by then it may
        // be gone from the fragment manager).
        if (!fragment.isAdded || fragment.findNavController().currentDestination?.id != R.id.splash) return
        try {
            fragment.findNavController().navigate(
                    SplashFragmentDirections.actionSplashToTutorial())
            // With inTutorial set and the anchor tutorial action, the premium screen opens right
            // after the tutorial. The tutorial graph is popped inclusively, so back does not
            // return into the tutorial.
            if (inTutorial && AppConfig.tutorialAction == "anchor") {
                val options = NavOptions.Builder()
                        .setPopUpTo(R.id.graph_tutorial, true)
                        .build()
                fragment.findNavController().navigate(R.id.action_to_premium, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any navigation failure in the try sends the user to home instead.
            fragment.findNavController().navigate(SplashFragmentDirections.actionToHome())
        }
    }
}
