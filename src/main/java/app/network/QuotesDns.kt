/*
 * Resolves host names for OkHttp in three stages: the system resolver, then a DNS-over-HTTPS query
 * through a lazily built GoogleDnsApi, then a host-to-addresses map parsed from the dns_config
 * remote config string. A stage that fails throws UnknownHostException, which moves the lookup to
 * the next stage. Only the last stage's exception reaches the caller. Each method logs its
 * parameters and elapsed time through the tracing helpers, and both fallbacks turn dotted address
 * strings into bytes with toAddressBytes.
 */
package app.network

import app.ApiClient
import app.OfflineCacheInterceptor
import app.config.RemoteConfigs
import app.util.MoshiHolder
import com.squareup.moshi.Types
import motivation.daily.quotes.QuotesApp
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber
import app.util.AppUtils
import tracing.MethodTrace
import tracing.logMethodExecutionTime
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking

object QuotesDns : Dns {
  override fun lookup(hostname: String): List<InetAddress> {
    val trace = MethodTrace("QuotesDns", "lookup")
    trace.param("hostname", hostname)
    trace.log()
    val startTime = System.currentTimeMillis()
    // Falls back to Google DNS, then to the addresses kept in the remote config
    val result = try {
      Dns.SYSTEM.lookup(hostname)
    } catch (e: UnknownHostException) {
      try {
        lookupByGoogleDns(hostname)
      } catch (e: UnknownHostException) {
        lookupByRemoteConfig(hostname)
      }
    }
    logMethodExecutionTime("QuotesDns", "lookup", System.currentTimeMillis() - startTime, result)
    return result
  }

  fun lookupByGoogleDns(hostname: String): List<InetAddress> {
    val trace = MethodTrace("QuotesDns", "lookupByGoogleDns")
    trace.param("hostname", hostname)
    trace.log()
    val startTime = System.currentTimeMillis()
    val context = AppUtils.getAppContext()
    // Locks on ApiClient so that concurrent lookups create the cached googleDnsApi only once, and
    // later calls reuse it.
    val googleDnsApi = synchronized(ApiClient) {
      ApiClient.googleDnsApi ?: run {
        val retrofitBuilder = Retrofit.Builder()
          .baseUrl("https://dns.google.com/")
        val clientBuilder = OkHttpClient.Builder()
          .addInterceptor(OfflineCacheInterceptor(context))
        // Throws unless the application context is QuotesApp
        context.applicationContext as QuotesApp
        val retrofit = retrofitBuilder
          .client(clientBuilder.build())
          .addConverterFactory(MoshiConverterFactory.create(MoshiHolder.moshi))
          .build()
        retrofit.create(GoogleDnsApi::class.java).also { ApiClient.googleDnsApi = it }
      }
    }
    // Dns.lookup is synchronous, so the suspend call blocks the calling thread until the response
    // arrives.
    val ipList = runBlocking {
      googleDnsApi.resolve(hostname).answer
        ?.filterNotNull()
        ?.filter { it.type == 1 }
        ?.mapNotNull { it.data }
    }
    // A null answer list or no A records counts as failure, which sends lookup on to the remote
    // config stage.
    if (ipList.isNullOrEmpty()) {
      val exception = UnknownHostException("Broken Google dns lookup of $hostname")
      logMethodExecutionTime("QuotesDns", "lookupByGoogleDns", System.currentTimeMillis() - startTime, exception)
      throw exception
    }
    val addresses = ipList.map { InetAddress.getByAddress(it.toAddressBytes()) }
    logMethodExecutionTime("QuotesDns", "lookupByGoogleDns", System.currentTimeMillis() - startTime, addresses)
    return addresses
  }

  private fun lookupByRemoteConfig(hostname: String): List<InetAddress> {
    val trace = MethodTrace("QuotesDns", "lookupByRemoteConfig")
    trace.param("hostname", hostname)
    trace.log()
    val startTime = System.currentTimeMillis()
    // The value is expected to be a JSON object that maps each host name to a list of dotted
    // address strings.
    val remoteConfig = RemoteConfigs.remoteConfig.getString("dns_config")
    val result = remoteConfig.run {
      try {
        MoshiHolder.moshi
          .adapter<Map<String, List<String>>>(
            Types.newParameterizedType(
              Map::class.java,
              String::class.java,
              List::class.java
            )
          )
          .fromJson(this)
      } catch (e: Exception) {
        // A parse failure is logged and becomes null, which then ends in the UnknownHostException
        // below.
        Timber.wtf(e, "Failed to parse dns_config.")
        null
      }
    }?.get(hostname)
    // A missing host, an empty list or an unparseable config all make this lookup fail.
    if (result.isNullOrEmpty()) {
      val exception = UnknownHostException("Broken remote config lookup of $hostname")
      logMethodExecutionTime("QuotesDns", "lookupByRemoteConfig", System.currentTimeMillis() - startTime, exception)
      throw exception
    }
    val addresses = result.map { InetAddress.getByAddress(it.toAddressBytes()) }
    logMethodExecutionTime("QuotesDns", "lookupByRemoteConfig", System.currentTimeMillis() - startTime, addresses)
    return addresses
  }

  fun String.toAddressBytes(): ByteArray = split(".").map { it.toInt().toByte() }.toByteArray()
}
