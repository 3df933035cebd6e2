/*
 * Converts QuoteGroupEntities to and from a JSON object with the keys id, title and sections,
 * where sections holds the group list. fromJson collects each key into a local and skips unknown
 * keys. Only after the closing brace does it check that all three were seen, and then it calls the
 * constructor directly, since every property is required. toJson writes the three keys in the same
 * fixed order.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

class QuoteGroupEntitiesJsonAdapter(moshi: Moshi) : JsonAdapter<QuoteGroupEntities>() {
    /**
     * Key order sets the indices that selectName returns, and the when branches below rely on
     * them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "sections")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * The element adapter for Category comes from the supplied Moshi instance, so Category's JSON
     * form is decided there.
     */
    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java),
            emptySet(), "group")


    override fun fromJson(reader: JsonReader): QuoteGroupEntities {
        var id: String? = null
        var title: String? = null
        var sections: List<Category>? = null

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with JSON null throws unexpectedNull, while an absent key is
                    // reported later as missingProperty; both errors name the property and the
                    // JSON key.
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }
                2 -> {
                    sections = listOfCategoryAdapter.fromJson(reader)
                    if (sections == null) {
                        throw Util.unexpectedNull("group", "sections", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                    continue@loop
                }
                else -> continue@loop
            }
        }
        reader.endObject()
        // Arguments are evaluated left to right, so when several keys are absent the error names
        // the first missing one of id, title and sections.
        return QuoteGroupEntities(id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            sections ?: throw Util.missingProperty("group", "sections", reader))
    }

    override fun toJson(writer: JsonWriter, value: QuoteGroupEntities?) {
        // A null value throws instead of being written as JSON null; wrap the adapter with
        // nullSafe() to allow it.
        val nonNull = Objects.requireNonNull<QuoteGroupEntities>(value, "value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, nonNull!!.id)

        writer.name("title")
        stringAdapter.toJson(writer, nonNull.title)

        writer.name("sections")
        listOfCategoryAdapter.toJson(writer, nonNull.group)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(QuoteGroupEntities)"
    }
}
