/*
 * On every navigation to a destination other than home, sets the window background to the primary
 * color; reaching home leaves the background as it was.
 */
package app.main.listeners

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.main.MainActivity

class MainNavDestinationListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        if (destination.id != R.id.home) {
            activity.window.setBackgroundDrawableResource(R.color.primaryColor)
        }
    }

}
