/*
 * Reads three JSON-valued parameters from the FirebaseRemoteConfig instance and parses each with
 * Moshi into its config type. Each parse exception is logged through Timber and becomes null.
 * Callers therefore treat null as "no usable config". This object only reads the values the
 * instance currently holds. It never fetches or activates them.
 */
package app.config

import app.util.MoshiHolder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import motivation.daily.quotes.config.AdConfig
import motivation.daily.quotes.config.IAdConfig
import motivation.daily.quotes.config.PremiumProducts
import timber.log.Timber

object RemoteConfigs {
    val remoteConfig = FirebaseRemoteConfig.getInstance()

    fun getAdConfig(): AdConfig? {
        val json = remoteConfig.getString("ad_config")
        return try {
            // fromJson can also return null on its own, which the caller sees the same way as a
            // parse failure.
            MoshiHolder.moshi.adapter(AdConfig::class.java).fromJson(json)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse ad_config.")
            null
        }
    }

    fun getIAdConfig(): IAdConfig? {
        val json = remoteConfig.getString("iad_config")
        return try {
            MoshiHolder.moshi.adapter(IAdConfig::class.java).fromJson(json)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse iad_config.")
            null
        }
    }

    fun getPremiumProducts(): PremiumProducts? {
        val json = remoteConfig.getString("premium_products")
        return try {
            MoshiHolder.moshi.adapter(PremiumProducts::class.java).fromJson(json)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse premium_products config.")
            null
        }
    }
}
