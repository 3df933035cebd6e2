/*
 * Converts QuotesEmptyResponse to and from an object with the keys code and msg. Both are
 * non-null. A null result for either key throws, while a missing key leaves its mask bit set so
 * the constructor uses the declared default. Unknown keys are skipped.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuotesEmptyResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuotesEmptyResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "msg")

  /**
   * If either adapter yields null, fromJson throws through Util.unexpectedNull, naming the field.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  @Volatile
  private var constructorRef: Constructor<QuotesEmptyResponse>? = null

  override fun fromJson(reader: JsonReader): QuotesEmptyResponse {
    // This value only fills the slot. When code is absent, bit 0 stays set and the constructor
    // uses the default instead.
    var code: Int = 0
    var msg: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)
          // With input {"code":5}, the mask ends as 0xFFFFFFFE. Bit 1 stays set, so msg takes its
          // default even though null is passed.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameters are code, msg, the mask and the marker, and the constructor is cached after
    // the first lookup.
    val localConstructor: Constructor<QuotesEmptyResponse> = this.constructorRef ?:
        QuotesEmptyResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(code, msg, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: QuotesEmptyResponse?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("QuotesEmptyResponse").append(')') }
}
