/*
 * Converts Answer to and from a JSON object. fromJson reads each known key into a local, records
 * in a bitmask which keys appeared, and skips unknown keys. It then builds Answer through Kotlin's
 * default-argument constructor, so absent fields take their declared defaults. toJson writes all
 * four keys in a fixed order.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnswerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Answer>() {
  /**
   * The position of each name here is the case number that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "TTL", "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<Answer>? = null

  override fun fromJson(reader: JsonReader): Answer {
    var name: String? = null
    var type: Int? = null
    var ttl: Int? = null
    var data: String? = null
    // All bits set means every parameter uses its default; reading the key for parameter i clears
    // bit i.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          // If only name and data arrive, the mask ends as 0xFFFFFFF6, leaving bits 1 and 2 set,
          // so type and ttl take defaults. A repeated key overwrites the earlier value.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          ttl = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          data = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Keys not in options return -1, and both the name and its value are discarded.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The first call looks up the synthetic constructor and stores it in the volatile field; later
    // calls reuse it. Its last two parameters are the mask and a marker.
    val localConstructor: Constructor<Answer> = this.constructorRef ?:
        Answer::class.java.getDeclaredConstructor(String::class.java, Integer::class.java,
        Integer::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(name, type, ttl, data, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: Answer?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value.type)
    writer.name("TTL")
    nullableIntAdapter.toJson(writer, value.ttl)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("Answer").append(')') }
}
