/*
 * Sets caching headers on responses that arrive without Cache-Control, choosing by current
 * connectivity, and turns any exception into the JSON error response from ApiClient. Responses
 * that already name Cache-Control pass through as an unchanged copy.
 */
package app

import android.content.Context
import android.net.ConnectivityManager
import java.util.Collections
import java.util.TreeSet
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class OfflineCacheInterceptor(
    private val context: Context,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        try {
            splitInterceptChain(chain)
        } catch (e: Exception) {
            ApiClient.errorResponse(e, chain.request())
        }

    private fun splitInterceptChain(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        try {
            val response = chain.proceed(request)

            val isHeaderContainsCacheControl =
                run {
                    // Header names go into a case-insensitive set, so a server sending
                    // cache-control in lower case still counts as having the header.
                    val fieldValues: MutableSet<String> = TreeSet(String.CASE_INSENSITIVE_ORDER)

                    val size = response.headers.size
                    for (i in 0..<size) {
                        fieldValues.add(response.headers.name(i))
                    }
                    Collections.unmodifiableSet(fieldValues)
                }.contains("Cache-Control")
            if (isHeaderContainsCacheControl) {
                return response.newBuilder().build()
            }
            // Without a server Cache-Control: cache briefly when online, fall back to the cache when offline.
            val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE)) as? ConnectivityManager
            // A missing ConnectivityManager or no active network both count as offline.
            val hasNetwork = connectivityManager?.activeNetworkInfo?.isConnected == true
            return if (hasNetwork) {
                val builder = response.newBuilder()
                // Online: max-age of 5 * 60 = 300 seconds.
                builder.header(
                    "Cache-Control",
                    "public, max-age=" + 5 * 60,
                )
                builder.build()
            } else {
                val builder = response.newBuilder()
                // Offline: only-if-cached with max-stale of 4 * 7 * 24 * 60 * 60 = 2,419,200
                // seconds, four weeks.
                builder.header(
                    "Cache-Control",
                    "public, only-if-cached, max-stale=" + 4 * 7 * 24 * 60 * 60,
                )
                builder.build()
            }
        } catch (e: Exception) {
            // Failures from proceed or the header work give the code -1 JSON body instead of
            // throwing.
            return ApiClient.errorResponse(e, chain.request())
        }
    }
}
