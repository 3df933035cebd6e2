/*
 * Builds one shared Moshi instance on first use, set to read and write Date values as RFC 3339
 * strings.
 */
package app.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

object MoshiHolder {
    val moshi: Moshi by lazy {
        Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()
    }
}
