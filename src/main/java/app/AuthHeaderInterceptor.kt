/*
 * Adds the app id and the current access token to every request, then turns each outcome into a
 * response Retrofit can parse: successes get a buffered body, failures and exceptions a status-200
 * JSON error, and a 401 outside the auth endpoints also signs the user out.
 */
package app

import android.content.Context
import app.config.AppPrefs
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 添加headers
 */
class AuthHeaderInterceptor(
    private val context: Context,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request =
            original.newBuilder()
                .addHeader("X-APP-ID", "YOUR_APP_ID")
                .addHeader("X-ACCESS-TOKEN", AppPrefs.user?.token.orEmpty())
                .build()
        try {
            var response = chain.proceed(request)
            response = if (response.isSuccessful) {
                ApiClient.withJsonBody(response)
            } else if (response.code == 401 && !original.url.encodedPath.contains("/auth/api/")) {
                // Unauthorized outside the auth endpoints: sign out and return to the start screen
                GlobalScope.launch(Dispatchers.Default) {
                    // Runs on a background coroutine, so the error response is returned without
                    // waiting for the sign-out; a 401 on a path under /auth/api/ only yields the
                    // error.
                    AppPrefs.user = null
                    AppUtils.openStartActivityAndCloseAllOtherActivities(context)
                }
                ApiClient.httpErrorResponse(response)
            } else {
                ApiClient.httpErrorResponse(response)
            }
            return response
        } catch (e: Exception) {
            return ApiClient.errorResponse(e, request)
        }
    }
}
