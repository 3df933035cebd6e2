package motivation.daily.quotes.ui.main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import motivation.daily.quotes.R

/**
 * The splash's actions, as Safe Args would generate them from the nav graph.
 */
class SplashFragmentDirections private constructor() {
    companion object {
        fun actionSplashToTutorial(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_tutorial)

        fun actionToHome(): NavDirections = ActionOnlyNavDirections(R.id.action_to_home)

        fun actionToForceUpgradePatch(): NavDirections = ActionOnlyNavDirections(R.id.action_to_force_upgrade_patch)
    }
}
