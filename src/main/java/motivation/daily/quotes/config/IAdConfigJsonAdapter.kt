/*
 * Reads and writes IAdConfig as JSON with Moshi, in the same way as the AdConfig adapter but over
 * five fields. fromJson clears one bit of a mask for each key it finds. It then passes the values
 * and the mask to the data class's defaults constructor, which substitutes the declared default
 * for every field whose bit is still set. toJson writes all five keys in a fixed order, and the
 * reflected constructor is cached after the first read.
 */
package motivation.daily.quotes.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

class IAdConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IAdConfig>() {
    /**
     * Key order fixes the indexes matched in fromJson: enable is 0 and free_m is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "mopub_id", "expire_s",
            "reload_s", "free_m")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "enable")

    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "mopubId")

    /**
     * One Long adapter serves expire_s, reload_s and free_m.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "expireSeconds")

    @Volatile
    private var constructorRef: Constructor<IAdConfig>? = null

    override fun fromJson(reader: JsonReader): IAdConfig {
        var enable: Boolean = false
        var mopubId: String? = null
        var expireSeconds: Long = 0L
        var reloadSeconds: Long = 0L
        var freeMinutes: Long = 0L
        // A set bit in mask0 means the field was absent and takes its default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped together with their values, so extra fields in the JSON are
            // ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for enable, or for any Long field, throws instead of taking the
                    // default; only mopub_id accepts null.
                    enable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable", "enable",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    mopubId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    expireSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expireSeconds",
                            "expire_s", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    reloadSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reloadSeconds",
                            "reload_s", reader)
                    // Bit 3 tracks reloadSeconds; each branch clears the bit that matches its
                    // index.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    freeMinutes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("freeMinutes",
                            "free_m", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<IAdConfig> = constructorRef ?:
                IAdConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // For {"enable":true,"reload_s":10}, mask0 ends as 0xfffffff6: bits 1, 2 and 4 remain set,
        // so mopubId, expireSeconds and freeMinutes become null, 1800 and 60.
        return localConstructor.newInstance(enable, mopubId, expireSeconds, reloadSeconds, freeMinutes,
                mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: IAdConfig?) {
        if (value == null) {
            // Callers must pass a non-null value; wrapping this adapter with nullSafe() is the way
            // to allow null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("mopub_id")
        nullableStringAdapter.toJson(writer, value.mopubId)
        writer.name("expire_s")
        longAdapter.toJson(writer, value.expireSeconds)
        writer.name("reload_s")
        longAdapter.toJson(writer, value.reloadSeconds)
        writer.name("free_m")
        longAdapter.toJson(writer, value.freeMinutes)
        writer.endObject()
    }

    override fun toString(): String = buildString (45) {
        append("GeneratedJsonAdapter(").append("IAdConfig").append(')')
    }
}
