/*
 * Converts QuoteThemeEntities to and from a JSON object whose keys differ from the property names,
 * such as "bg" for bgName and "color" for textColor. fromJson reads keys in any order into locals
 * and records in a bitmask which optional keys appeared. It then builds the object through the
 * Kotlin default-argument constructor, so absent keys get the class's declared defaults. toJson
 * writes the fifteen properties back under their JSON keys in a fixed order, using the same
 * per-type adapters. The reflective constructor is looked up once and cached in constructorRef.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuoteThemeEntitiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QuoteThemeEntities>() {
    /**
     * The index of each name here is the value selectName returns, so the when branches in
     * fromJson depend on this order; reordering or inserting a name shifts every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
   "bg", "font", "content_size", "author_size", "content_alignment",
   "content_line_spacing", "author_alignment", "hSpace", "vStart",
        "color", "btn_color", "requirements", "shadow", "shadow_color")

    /**
     * Used only for id, the one property that fromJson rejects when it is null or missing; every
     * other property goes through the nullable adapters below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "bgName")

    private val nullableFloatAdapter: JsonAdapter<Float?> =
            moshi.adapter(Float::class.javaObjectType, emptySet(), "contentSize")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "contentAlignment")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "requirements")

    @Volatile
    private var constructorRef: Constructor<QuoteThemeEntities>? = null

    override fun toString(): String = "GeneratedJsonAdapter(QuoteThemeEntities)"

    override fun fromJson(reader: JsonReader): QuoteThemeEntities {
        var id: String? = null
        var bgName: String? = null
        var fontName: String? = null
        var contentSize: Float? = null
        var authorSize: Float? = null
        var contentAlignment: Int? = null
        var contentLineSpacing: Float? = null
        var authAlignment: Int? = null
        var hSpace: Float? = null
        var vStart: Float? = null
        var textColor: String? = null
        var btnColor: String? = null
        var requirements: List<String>? = null
        var shadow: String? = null
        var shadowColor: String? = null
        // A cleared bit marks a parameter that was read and must not take its default value
        var mask0 = -1
        reader.beginObject()
        // Keys may come in any order. A repeated key overwrites the earlier value, and its bit is
        // already cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null token yields null here, which the check below turns into an
                    // error.
                    id = stringAdapter.fromJson(reader)
                    // An explicit null id fails at once, while a missing id is caught only after
                    // the whole object has been read.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }

                1 -> {
                    bgName = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 (0xfffffffd) keeps the parsed value even when it is JSON
                    // null, so an explicit null overrides bgName's default. Each later branch
                    // clears the next bit, up to bit 14 for shadow_color.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    fontName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    contentSize = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    authorSize = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    contentAlignment = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    contentLineSpacing = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    authAlignment = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    hSpace = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    vStart = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }

                10 -> {
                    textColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }

                11 -> {
                    btnColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }

                12 -> {
                    requirements = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }

                13 -> {
                    shadow = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }

                14 -> {
                    shadowColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }

                -1 -> {
                    // Unrecognised keys are dropped with their values, including nested objects or
                    // arrays, so extra fields in the input never fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types match QuoteThemeEntities's fifteen properties in order, followed by
        // the Int mask and the marker type that Kotlin's default-argument constructor takes.
        val localConstructor: Constructor<QuoteThemeEntities> = this.constructorRef
                ?: QuoteThemeEntities::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Float::class.javaObjectType,
                        Float::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType,
                        Int::class.javaObjectType, Float::class.javaObjectType, Float::class.javaObjectType,
                        String::class.java, String::class.java, List::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        // Example: for {"id":"a","bg":null}, only bit 1 is cleared, so mask0 is -3 (0xfffffffd).
        // bgName is then null, and the thirteen optional properties on bits 2 to 14 take their
        // defaults. The trailing marker argument is passed as null.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                bgName,
                fontName,
                contentSize,
                authorSize,
                contentAlignment,
                contentLineSpacing,
                authAlignment,
                hSpace,
                vStart,
                textColor,
                btnColor,
                requirements,
                shadow,
                shadowColor,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: QuoteThemeEntities?) {
        if(value_ == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Keys are written under their JSON names, not the property names, in the same order as
        // the options list.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("bg")
        nullableStringAdapter.toJson(writer, value_.bgName)
        writer.name("font")
        nullableStringAdapter.toJson(writer, value_.fontName)
        writer.name("content_size")
        nullableFloatAdapter.toJson(writer, value_.contentSize)
        writer.name("author_size")
        nullableFloatAdapter.toJson(writer, value_.authorSize)
        writer.name("content_alignment")
        nullableIntAdapter.toJson(writer, value_.contentAlignment)
        writer.name("content_line_spacing")
        nullableFloatAdapter.toJson(writer, value_.contentLineSpacing)
        writer.name("author_alignment")
        nullableIntAdapter.toJson(writer, value_.authAlignment)
        writer.name("hSpace")
        nullableFloatAdapter.toJson(writer, value_.hSpace)
        writer.name("vStart")
        nullableFloatAdapter.toJson(writer, value_.vStart)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.textColor)
        writer.name("btn_color")
        nullableStringAdapter.toJson(writer, value_.btnColor)
        writer.name("requirements")
        nullableListOfStringAdapter.toJson(writer, value_.requirements)
        writer.name("shadow")
        nullableStringAdapter.toJson(writer, value_.shadow)
        writer.name("shadow_color")
        nullableStringAdapter.toJson(writer, value_.shadowColor)
        writer.endObject()
    }
}
