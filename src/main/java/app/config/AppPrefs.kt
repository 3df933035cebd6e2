/*
 * Keeps app settings in the default SharedPreferences, with a small LRU cache in front of it. Each
 * setter puts the value in the cache and queues a write with apply(). Each getter returns a cached
 * value only when it has the expected type; otherwise it reads SharedPreferences with the caller's
 * default. Getters never fill the cache, so only values set in this process are cached. The typed
 * properties store objects as Moshi JSON strings and lists as comma-joined strings.
 */
package app.config

import android.content.SharedPreferences
import android.util.LruCache
import androidx.preference.PreferenceManager
import app.util.DeviceId
import app.util.MoshiHolder
import app.util.AppUtils
import motivation.daily.quotes.data.ReminderSetting
import motivation.daily.quotes.service.User

object AppPrefs {

    // In-memory cache in front of the shared preferences.
    private val cache = LruCache<String, Any>(32)

    /**
     * Lazy, so the app context is first fetched when any getter or setter first runs.
     */
    private val sharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext())
    }

    var user: User?
        get() {
            // Reads the JSON string for "user_info"; with no stored string the getter returns null
            // without calling Moshi.
            val json = getString2("user_info", null)
            if (json != null) {
                return MoshiHolder.moshi.adapter(User::class.java).fromJson(json)
            }
            return null
        }
        set(user) {
            // A null user gives a null string, which drops the cache entry and, through
            // putString(key, null), removes the key from SharedPreferences.
            val json = user?.let {
                MoshiHolder.moshi.adapter(User::class.java).toJson(it)
            }
            setString("user_info", json)
        }

    fun getDeviceId(deviceId: String): String {
        // The argument is only a fallback and is never saved here; the Elvis operator also covers
        // a null read.
        return getString2("device_id", deviceId) ?: deviceId
    }

    fun setBoolean(key: String, value: Boolean) {
        // An empty key bypasses the cache but is still written, so reads of it always go to
        // SharedPreferences.
        if (key.isNotEmpty()) {
            cache.put(key, value)
        }
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        val v = cache[key]
        // The type check means a key cached under another type is ignored here and read from
        // SharedPreferences instead.
        if (v is Boolean) {
            return v
        }
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        if (key.isNotEmpty()) {
            cache.put(key, value)
        }
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getInt2(key: String, defaultValue: Int): Int {
        val v = cache[key]
        if (v is Int) {
            return v
        }
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun setLong(key: String, value: Long) {
        if (key.isNotEmpty()) {
            cache.put(key, value)
        }
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun getLong2(key: String, defaultValue: Long): Long {
        val v = cache[key]
        if (v is Long) {
            return v
        }
        return sharedPreferences.getLong(key, defaultValue)
    }

    fun setString(key: String, value: String?) {
        // Null or empty values are not cached, so the next read of this key goes to
        // SharedPreferences.
        if (value.isNullOrEmpty()) {
            cache.remove(key)
        } else {
            cache.put(key, value)
        }
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString2(key: String, defaultValue: String?): String? {
        val v = cache[key]
        if (v is String) {
            return v
        }
        return sharedPreferences.getString(key, defaultValue)
    }

    /**
     * Reads 0 when nothing has been stored under this key.
     */
    val lastDiscountPageTime: Long
        get() = getLong2("last_discount_page_time", 0L)

    val installTime: Long
        get() = getLong2("install_time", 0L)

    fun markProvisioned() {
        // Goes through setLong, so reads in this process see 1 from the cache at once.
        setLong("provisioned", 1L)
    }

    // Splits devices into two test groups, unless a group is already stored.
    fun isDeviceTestA(): Boolean {
        // The stored value wins. The computed split is only the default, and it is not saved here.
        // A device id whose last hex digit has an even character code means group A.
        return getBoolean2(
            "device_test_a",
            DeviceId.getDeviceId(AppUtils.getAppContext()).last().code % 2 == 0
        )
    }

    var quoteCategoryTitles: List<String>?
        set(titles) {
            // Titles are joined with commas and split again on read, so a comma inside a title is
            // lost: ["a,b", "c"] is stored as "a,b,c" and read back as ["a", "b", "c"].
            setString("quote_category_titles", titles?.joinToString(","))
        }
        get() {
            return getString2("quote_category_titles", null)?.split(",")
        }

    val quoteRemainderCategoryTitles: List<String>?
        get() {
            // Uses the remainder list when its key is stored, and otherwise falls back to
            // quoteCategoryTitles.
            return getString2("quote_remainder_category_titles", null)?.split(",")
                ?: quoteCategoryTitles
        }

    var reminderSetting: ReminderSetting
        set(setting) {
            setString(
                "reminder_setting",
                setting?.let {
                    MoshiHolder.moshi.adapter(ReminderSetting::class.java).toJson(setting)
                }
            )
        }
        get() {
            val settingJson = getString2("reminder_setting", null)
            // With no stored JSON, or when Moshi returns null, a default ReminderSetting() is
            // returned, so the getter never yields null.
            return settingJson?.let {
                MoshiHolder.moshi.adapter(ReminderSetting::class.java).fromJson(it)
            } ?: ReminderSetting()
        }
}
