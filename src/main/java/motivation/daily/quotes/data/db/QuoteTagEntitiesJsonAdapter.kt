/*
 * Converts QuoteTagEntities to and from a JSON object with the keys quote_id, tag and create_time.
 * fromJson reads each key into a local and records in a bit mask whether create_time was present.
 * It then builds the object through a constructor found by reflection and cached after first use.
 * toJson writes the same three keys in a fixed order.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuoteTagEntitiesJsonAdapter(moshi: Moshi) : JsonAdapter<QuoteTagEntities>() {

    /**
     * selectName returns the position of a key in this list (0 quote_id, 1 tag, 2 create_time), or
     * -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("quote_id", "tag", "create_time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "createTime")

    /**
     * The lookup result is reused; two racing threads at worst both look it up.
     */
    @Volatile
    private var constructorRef: Constructor<QuoteTagEntities>? = null

    override fun fromJson(reader: JsonReader): QuoteTagEntities? {
        var id: String? = null
        var tag: String? = null
        var createTime: Long? = 0L
        // All bits set asks for every default; bit 2 (value 4) belongs to createTime and is
        // cleared only when create_time is read, so an absent key leaves -1 and a present one
        // gives -5.
        var localMask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails here at once, while an absent quote_id or tag fails only
                // after the whole object is read.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "quote_id", reader)
                1 -> tag = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tag", "tag", reader)
                2 -> {
                    createTime = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createTime", "create_time", reader)
                    localMask = localMask and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val localConstructor = constructorRef
            ?: QuoteTagEntities::class.java.getDeclaredConstructor(
                String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        val result = localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "quote_id", reader),
            tag ?: throw Util.missingProperty("tag", "tag", reader),
            createTime,
            localMask,
            null
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: QuoteTagEntities?) {
        val writeValue = value ?: throw NullPointerException(
            "value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("quote_id")
        stringAdapter.toJson(writer, writeValue.id)
        writer.name("tag")
        stringAdapter.toJson(writer, writeValue.tag)
        writer.name("create_time")
        longAdapter.toJson(writer, writeValue.createTime)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(QuoteTagEntities)"
    }
}
