/*
 * Converts AdConfig to and from JSON with Moshi. fromJson walks the object's keys and clears a bit
 * in a mask for each field it finds. It then calls the data class's defaults constructor through
 * reflection, so absent fields get their declared defaults. toJson writes all three fields in a
 * fixed order. The reflected constructor is looked up once and cached for later reads.
 */
package motivation.daily.quotes.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

class AdConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdConfig>() {
    /**
     * selectName returns the index of the matching key in this order, or -1 for an unknown key, so
     * the when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mopub_id",
            "native_refresh_s", "free_m")

    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "mopubId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "nativeRefreshSeconds")

    /**
     * Set on the first fromJson call; volatile so other threads see the stored reference, and a
     * race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AdConfig>? = null

    override fun fromJson(reader: JsonReader): AdConfig {
        var mopubId: String? = null
        var nativeRefreshSeconds: Long = 0L
        var freeMinutes: Long = 0L
        // A set bit in mask0 means the field was absent and takes its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    mopubId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null for a Long field throws instead of falling back to the
                    // default, and a repeated key overwrites the earlier value.
                    nativeRefreshSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nativeRefreshSeconds",
                            "native_refresh_s", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    freeMinutes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("freeMinutes",
                            "free_m", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<AdConfig> = constructorRef ?:
                AdConfig::class.java.getDeclaredConstructor(String::class.java, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // The trailing null fills the constructor's marker parameter. For {"free_m":5}, mask0 ends
        // as 0xfffffffb: bits 0 and 1 stay set, so the zero placeholders are replaced by null and
        // 20, while freeMinutes is 5.
        return localConstructor.newInstance(mopubId, nativeRefreshSeconds, freeMinutes, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: AdConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("mopub_id")
        nullableStringAdapter.toJson(writer, value.mopubId)
        writer.name("native_refresh_s")
        longAdapter.toJson(writer, value.nativeRefreshSeconds)
        writer.name("free_m")
        longAdapter.toJson(writer, value.freeMinutes)
        writer.endObject()
    }

    override fun toString(): String = buildString (45) {
        append("GeneratedJsonAdapter(").append("AdConfig").append(')')
    }
}
