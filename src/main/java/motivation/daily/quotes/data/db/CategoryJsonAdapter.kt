/*
 * Reads and writes Category as a JSON object with the keys title, tags and requirements, using
 * Moshi's string and list-of-string adapters. fromJson collects the fields into locals, then
 * builds the object through Category's default-argument constructor, so a missing requirements key
 * falls back to the class default. That reflective constructor is looked up once and cached in
 * constructorRef for later calls.
 */
package motivation.daily.quotes.data.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class CategoryJsonAdapter(moshi: Moshi) :
    JsonAdapter<Category>() {

    private val options: JsonReader.Options = JsonReader.Options.of("title", "tags", "requirements")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "title")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ), emptySet(), "tags"
        )

    /**
     * Volatile so that a constructor stored by one thread is seen by the others; two concurrent
     * first calls may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<Category>? = null

    override fun fromJson(reader: JsonReader): Category {
        var title: String? = null
        var tags: List<String>? = null
        var requirements: List<String>? = null
        // Each set bit tells the constructor to use the default for that parameter; starting at -1
        // sets every bit, but only bit 2 (requirements) has a default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key, whose name
            // and value are then skipped.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                }
                1 -> {
                    tags = this.listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tags", "tags", reader)
                }
                2 -> {
                    requirements = this.listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("requirements", "requirements", reader)
                    // 4294967291 as an Int is 0xFFFFFFFB, which clears bit 2 (value 4), so the
                    // parsed requirements list is used instead of the default.
                    mask = mask and 4294967291L.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<Category> = this.constructorRef ?: Category::class.java.getDeclaredConstructor(
            String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        )
            .also { this.constructorRef = it }
        // title and tags have no default and throw if absent; e.g. {"title":"A","tags":["x"]}
        // leaves requirements null and mask at -1, so the result gets an empty requirements list.
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            title ?: throw Util.missingProperty("title", "title", reader), tags
                    ?: throw Util.missingProperty("tags", "tags", reader), requirements, mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Category?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all three keys on every call, including an empty requirements list.
        writer.beginObject()
        writer.name("title")
        this.stringAdapter.toJson(writer, value.title)
        writer.name("tags")
        this.listOfStringAdapter.toJson(writer, value.tags)
        writer.name("requirements")
        this.listOfStringAdapter.toJson(writer, value.requirements)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Category)"
    }
}
