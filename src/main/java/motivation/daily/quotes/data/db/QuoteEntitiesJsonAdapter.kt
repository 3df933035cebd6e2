/*
 * Reads and writes a quote record as a JSON object, mapping keys such as quoteId, createdDate,
 * read_time and __deleted onto QuoteEntities. fromJson fills local variables one key at a time and
 * rejects explicit nulls for non-nullable fields. It then builds the object through the Kotlin
 * default-argument constructor, found by reflection, passing a bit mask that says which optional
 * values were absent. That constructor is looked up once and cached in constructorRef. toJson
 * writes all seven keys in a fixed order and needs a non-null value.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date
import java.util.Objects

class QuoteEntitiesJsonAdapter(moshi: Moshi) : JsonAdapter<QuoteEntities>() {
    /**
     * The position of each key here is the index selectName returns, so this list must stay in
     * step with the numbered when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("quoteId", "text",
        "author", "tags", "createdDate", "read_time", "__deleted")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "author")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "tags")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java,
        emptySet(), "date")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "readTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isDeleted")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; two threads racing
     * here may both look it up, which only repeats the same reflection.
     */
    @Volatile
    private var constructorRef: Constructor<QuoteEntities>? = null

    override fun fromJson(reader: JsonReader): QuoteEntities {
        var id: String? = null
        var text: String? = null
        var author: String? = null
        var tags: List<String>? = null
        var date: Date? = null
        var readTime: Long = 0
        // These starting values reach the constructor even when their key is absent, but then the
        // mask bit stays set and the constructor uses the parameter's own default instead.
        var isDeleted: Boolean = false
        // Bits cleared for the parameters that were present and must not take their defaults
        var mask0: Int = -1

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "quoteId", reader)
                    }
                }
                1 -> {
                    text = stringAdapter.fromJson(reader)
                    if (text == null) {
                        throw Util.unexpectedNull("text", "text", reader)
                    }
                }
                2 -> {
                    author = nullableStringAdapter.fromJson(reader)
                    // Bit 2 is cleared even for an explicit null, so a JSON null overrides the
                    // default; if read_time is also present, -33 clears bit 5, and starting from
                    // -1 bits 3 and 6 stay set, so tags and isDeleted take their defaults.
                    mask0 = mask0 and -5
                }
                3 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }
                    mask0 = mask0 and -9
                }
                4 -> {
                    date = dateAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "createdDate", reader)
                    }
                }
                5 -> {
                    readTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readTime",
                        "read_time", reader)
                    mask0 = mask0 and -33
                }
                6 -> {
                    isDeleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isDeleted", "__deleted", reader)
                    mask0 = mask0 and -65
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields in the
                    // input do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                    continue@loop
                }
                else -> continue@loop
            }
        }
        reader.endObject()
        @Suppress("DEPRECATION") var constructor: Constructor<QuoteEntities>? = this.constructorRef
        if (constructor == null) {
            // The parameter list is the seven properties followed by the Int mask and the marker
            // type; it must match a constructor of QuoteEntities exactly, or
            // getDeclaredConstructor throws NoSuchMethodException.
            constructor =
                QuoteEntities::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java,
                    List::class.java, Date::class.java, Long::class.java,
                    Boolean::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
        }
        @Suppress("DEPRECATION") var args: Array<Any?> =
            arrayOfNulls(9)
        // No mask bit is ever cleared for id, text or createdDate, so they are required; a missing
        // key throws here only after the whole object has been consumed.
        id?.let {
            args[0] = it
        } ?: throw Util.missingProperty("id", "quoteId", reader)

        text?.let {
            args[1] = it
        } ?: throw Util.missingProperty("text", "text", reader)

        args[2] = author
        args[3] = tags
        date?.let {
            args[4] = it
        } ?: throw Util.missingProperty("date", "createdDate", reader)

        args[5] = readTime
        args[6] = isDeleted
        args[7] = mask0
        // The marker slot is passed as null and serves only to select this constructor's
        // signature.
        args[8] = null
        val newInstance : QuoteEntities= constructor!!.newInstance(*args)
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value: QuoteEntities?) {
        // A null value fails at once instead of being written as JSON null; callers that may hold
        // null need the nullSafe() wrapper.
        @Suppress("DEPRECATION") val nonNull = Objects.requireNonNull<QuoteEntities>(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("quoteId")
        stringAdapter.toJson(writer, nonNull!!.id)
        writer.name("text")
        stringAdapter.toJson(writer, nonNull.text)
        writer.name("author")
        // author may be written as JSON null, and fromJson reads that back without error.
        nullableStringAdapter.toJson(writer, nonNull.author)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, nonNull.tags)
        writer.name("createdDate")
        dateAdapter.toJson(writer, nonNull.date)
        writer.name("read_time")
        longAdapter.toJson(writer, (nonNull.readTime))
        writer.name("__deleted")
        booleanAdapter.toJson(writer, (nonNull.isDeleted))
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(QuoteEntities)"
    }
}
