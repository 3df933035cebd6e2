package motivation.daily.quotes.util

import android.app.Application
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import androidx.lifecycle.MutableLiveData
import app.util.NetworkReceiver

/**
 * Publishes connectivity state as LiveData. A broadcast receiver for CONNECTIVITY_ACTION is
 * registered only while at least one observer is active.
 */
internal object NetworkHelper : MutableLiveData<Boolean>() {
    /**
     * Must be assigned before the first observer becomes active; onActive reads it to register the
     * receiver.
     */
    lateinit var application: Application

    private var receiver: BroadcastReceiver? = null
    override fun onActive() {
        // The null check keeps a single registration, and onInactive clears the field so a later
        // activation registers again.
        if (receiver == null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(CONNECTIVITY_ACTION)
            receiver = NetworkReceiver()
            application.registerReceiver(receiver, intentFilter)
        }
    }

    override fun onInactive() {
        if (receiver != null) {
            application.unregisterReceiver(receiver)
            receiver = null
        }
    }
}
