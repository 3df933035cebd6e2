/*
 * Converts InstagramStatus to and from a JSON object with one boolean "changed" field. fromJson
 * reads fields in any order, skips unknown ones and records which fields were seen in a bitmask.
 * It then builds the object through Kotlin's synthetic defaults constructor, so a missing field
 * keeps its declared default.
 */
package motivation.daily.quotes.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class InstagramStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InstagramStatus>() {
  /**
   * Index 0 from selectName corresponds to "changed"; -1 means any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("changed")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "changed")

  @Volatile
  private var constructorRef: Constructor<InstagramStatus>? = null

  override fun fromJson(reader: JsonReader): InstagramStatus {
    var changed: Boolean? = false
    // All bits start set, meaning every parameter uses its default; clearing bit 0 marks "changed"
    // as supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          changed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changed",
              "changed", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor is looked up once and cached; later calls reuse the stored reflective
    // handle.
    val localConstructor: Constructor<InstagramStatus>? = constructorRef
    return if (localConstructor == null) {
      val constructor = InstagramStatus::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      constructor.newInstance(changed, mask0, null)
    } else {
      localConstructor.newInstance(changed, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstagramStatus?) {
    // Throws NullPointerException for a null value instead of writing JSON null.
    val value_ = Objects.requireNonNull<InstagramStatus>(value_, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("changed")
    booleanAdapter.toJson(writer, value_.changed)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(InstagramStatus)"
}
