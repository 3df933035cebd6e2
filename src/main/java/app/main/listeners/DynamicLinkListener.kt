/*
 * Logs the utm_campaign of an opened dynamic link as a store dlink event, but only while the usage
 * counter is below 120; a missing link or campaign logs nothing.
 */
package app.main.listeners

import android.net.Uri
import app.Analytics
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

object DynamicLinkListener : OnSuccessListener<PendingDynamicLinkData> {
    override fun onSuccess(result: PendingDynamicLinkData?) {
        // Get deep link
        result?.link?.let { deeplink ->
            if (Analytics.usageCounter.getCount() < 120) {
                val sourceName = deeplink.getQueryParameter("utm_campaign")
                if (sourceName != null) Analytics.logEvent("store", "dlink", sourceName)

            }
        }
    }
}
