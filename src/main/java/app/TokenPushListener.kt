/*
 * Passes the Firebase instance token to Adjust, with the application context, once the token
 * request succeeds.
 */
package app

import com.adjust.sdk.Adjust
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import motivation.daily.quotes.QuotesApp

class TokenPushListener(private val app: QuotesApp) : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(instanceIdResult: InstanceIdResult) {
        Adjust.setPushToken(instanceIdResult.token, app.applicationContext)
    }
}
