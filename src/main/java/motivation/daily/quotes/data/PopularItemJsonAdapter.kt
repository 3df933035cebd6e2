/*
 * Reads and writes PopularItem as a JSON object with "quoteId" and "weight". Both fields are
 * required: an explicit null throws unexpectedNull, and a field that is absent throws
 * missingProperty once the object closes. Unknown names are skipped.
 */
package motivation.daily.quotes.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class PopularItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PopularItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("quoteId", "weight")

  /**
   * "id" and "w" are the property names reported in this adapter's error messages, while the JSON
   * keys stay "quoteId" and "weight".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "w")

  override fun fromJson(reader: JsonReader): PopularItem {
    var quoteId: String? = null
    var weight: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> quoteId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "quoteId",
            reader)
        1 -> weight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "weight",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so the primary constructor is called directly rather than a
    // reflective defaults constructor.
    return PopularItem(
        quoteId = quoteId ?: throw Util.missingProperty("id", "quoteId", reader),
        weight = weight ?: throw Util.missingProperty("w", "weight", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PopularItem?) {
    // A null value throws NullPointerException rather than writing JSON null.
    val value_ = Objects.requireNonNull<PopularItem>(value_, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("quoteId")
    stringAdapter.toJson(writer, value_.quoteId)
    writer.name("weight")
    intAdapter.toJson(writer, value_.weight)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PopularItem)"
}
