/*
 * Updates the NetworkHelper.value flag from connectivity broadcasts by reading the NetworkInfo
 * extra from the intent and storing whether the network is connected.
 */
package app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import motivation.daily.quotes.util.NetworkHelper

class NetworkReceiver : BroadcastReceiver() {




    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras;
        val networkInfo = extras?.getParcelable<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
        // If the extras bundle or the NetworkInfo is missing, this compares null with CONNECTED,
        // so the flag becomes false.
        NetworkHelper.value = networkInfo?.state == NetworkInfo.State.CONNECTED
    }


}
