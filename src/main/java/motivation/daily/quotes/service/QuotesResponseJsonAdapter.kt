/*
 * Converts QuotesResponse<R> for one concrete R, which the caller passes as types[0]. A null code
 * or msg throws, and a missing one falls back to its default. data is delegated to an adapter for
 * R and is never reported as missing.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class QuotesResponseJsonAdapter<R>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<QuotesResponse<R>>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * types[0] is the runtime type argument for R, and Moshi supplies the adapter for it; that
   * adapter's result may be null.
   */
  private val nullableRNullableAnyAdapter: JsonAdapter<R?> = moshi.adapter(types[0], emptySet(),
      "data")

  @Volatile
  private var constructorRef: Constructor<QuotesResponse<R>>? = null

  override fun fromJson(reader: JsonReader): QuotesResponse<R> {
    var code: Int = 0
    var msg: String? = null
    var data: R? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        // data has no default, so no mask bit is cleared for it; when the key is absent, null
        // passes straight through.
        2 -> {
          data = nullableRNullableAnyAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Erasure makes the data parameter Any and forces the unchecked cast. The constructor is
    // stored in the volatile field after the first lookup.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<QuotesResponse<R>> = this.constructorRef ?:
        (QuotesResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, Any::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<QuotesResponse<R>>).also {
        this.constructorRef = it }
    // For example, input holding only "data" leaves the mask at -1, so code becomes 0 and msg
    // takes its default, while data is whatever the R adapter produced.
    return localConstructor.newInstance(code, msg, data, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: QuotesResponse<R>?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("data")
    nullableRNullableAnyAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("QuotesResponse").append(')') }
}
