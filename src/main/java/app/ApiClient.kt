/*
 * Builds and caches the Retrofit QuotesApi for the app server and holds the response rewriting its
 * interceptors share. httpErrorResponse, errorResponse and withJsonBody let HTTP and transport
 * failures reach Retrofit as status-200 responses whose JSON body carries code, msg and data, with
 * code -1 for exceptions.
 */
package app

import android.content.Context
import app.network.GoogleDnsApi
import app.network.QuotesDns
import app.network.QuotesApi
import app.quotes.repo.QuotesRepository
import app.util.MoshiHolder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import motivation.daily.quotes.QuotesApp
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object ApiClient {
    /**
     * The app server; the setting quotes.api.url (tests, the start) points it at the server
     * stand-in on this machine.
     */
    @Volatile
    var baseUrl: String = System.getProperty("quotes.api.url") ?: "https://api.example"

    /**
     * Filled once by getSaasApi; volatile so a value written on one thread is seen by others.
     */
    @Volatile
    var saasApi: QuotesApi? = null

    @Volatile
    var database: QuotesRepository? = null

    @Volatile
    var googleDnsApi: GoogleDnsApi? = null

    /**
     * Builds a new client on each call, so callers use getSaasApi to reuse one. Interceptors run
     * in the order added, so OfflineCacheInterceptor sees responses already rewritten by
     * AuthHeaderInterceptor.
     */
    fun createSaasApi(context: Context): QuotesApi {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder()
                    .dispatcher(
                        Dispatcher().apply {
                            // Up to 128 calls in flight overall, at most 10 to one host.
                            maxRequests = 128
                            maxRequestsPerHost = 10
                        },
                    )
                    .connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(OfflineCacheInterceptor(context))
                    .addInterceptor(AuthHeaderInterceptor(context))
                    .apply {
                        // Fails when the application context is not a QuotesApp
                        context.applicationContext as QuotesApp
                        dns(QuotesDns)
                    }
                    .build(),
            )
            .addConverterFactory(moshiConverterFactory())
            .build()
        return retrofit.create(QuotesApi::class.java)
    }

    fun getSaasApi(context: Context): QuotesApi {
        // Locking on the object stops two threads from both building a service; the first caller's
        // context is the one kept.
        synchronized(this) {
            var api = saasApi
            if (api == null) {
                api = createSaasApi(context)
                saasApi = api
            }
            return api
        }
    }

    fun httpErrorResponse(response: Response): Response {
        Timber.w("Http Error: ${response.request.url} ${response.code}")
        // A 404 with message Not Found becomes {"code": 404, "msg": "Not Found", "data": null},
        // then carries status 200.
        val body = "{\"code\": ${response.code}, \"msg\": \"${response.message}\", \"data\": null}"
        val newBody = body.toResponseBody()
        response.close()
        return response.newBuilder()
            .code(200)
            .body(newBody)
            .build()
    }

    fun errorResponse(
        exception: Exception,
        request: Request,
    ): Response {
        Timber.e(exception, "Exception from Http layer. ${request.url}")
        val message = exception.message
        // URL-encoding turns Connection reset into Connection+reset; a null message gives an empty
        // msg.
        val encodedMessage =
            if (Charset.isSupported("UTF-8")) {
                URLEncoder.encode(message ?: "", "UTF-8")
            } else {
                URLEncoder.encode(message ?: "")
            }
        val body =
            "{\"code\": -1, \"msg\": \"$encodedMessage\", \"data\": null}"
        return Response.Builder()
            .body(body.toResponseBody())
            .code(200).request(request).protocol(Protocol.HTTP_1_1)
            .message("Response.error()")
            .build()
    }

    fun withJsonBody(response: Response): Response {
        // Reads the whole body into memory and wraps the text with the same content type; a
        // response without a body keeps a null one.
        val body =
            response.body?.run {
                string()?.toResponseBody(contentType())
            }
        return response.newBuilder().body(body).build()
    }

    fun moshiConverterFactory(): Converter.Factory {
        return MoshiConverterFactory.create(MoshiHolder.moshi)
    }
}
