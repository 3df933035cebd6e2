/*
 * Reads and writes ThemeFont as a JSON object with the keys "font" and "font_path", both optional.
 * fromJson records in a bitmask which keys were present, then calls the Kotlin default-argument
 * constructor so absent keys fall back to the declared defaults. The reflective constructor is
 * found once and kept in constructorRef. toJson writes both properties in a fixed order.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ThemeFontJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ThemeFont>() {
    /**
     * selectName returns 0 for "font" and 1 for "font_path", which the when branches below rely
     * on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("font", "font_path")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "fontName")

    @Volatile
    private var constructorRef: Constructor<ThemeFont>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ThemeFont)"

    override fun fromJson(reader: JsonReader): ThemeFont {
        var fontName: String? = null
        var fontPath: String? = null
        // A cleared bit marks a parameter that was read and must not take its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fontName = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is fontName and bit 1 is fontPath. Reading both keys gives mask0 -4,
                    // so neither default is used, while reading neither leaves -1 and both take
                    // their null defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    fontPath = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<ThemeFont> = this.constructorRef
                ?: ThemeFont::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        return localConstructor.newInstance(
                fontName,
                fontPath,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ThemeFont?) {
        if(value_ == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("font")
        nullableStringAdapter.toJson(writer, value_.fontName)
        writer.name("font_path")
        nullableStringAdapter.toJson(writer, value_.fontPath)
        writer.endObject()
    }
}
