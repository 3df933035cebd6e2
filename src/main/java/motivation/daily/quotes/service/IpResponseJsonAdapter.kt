/*
 * Converts IpResponse to and from an object with the single key Answer. The elements of its list
 * go through an Answer adapter obtained from Moshi. Unknown keys are skipped, and the list stays
 * null when the key is absent or JSON null.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IpResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IpResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Answer")

  /**
   * Built from a parameterized List<Answer> type, so Moshi supplies conversion for each element.
   */
  private val nullableListOfAnswerAdapter: JsonAdapter<List<Answer>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Answer::class.java), emptySet(),
      "answer")

  @Volatile
  private var constructorRef: Constructor<IpResponse>? = null

  override fun fromJson(reader: JsonReader): IpResponse {
    var answer: List<Answer>? = null
    // Bit 0 is cleared only when Answer is read; if the key is absent, the bit stays set and the
    // constructor applies the default, null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          answer = nullableListOfAnswerAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor takes the list, the mask and the marker. It is looked up once and reused.
    val localConstructor: Constructor<IpResponse> = this.constructorRef ?:
        IpResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(answer, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: IpResponse?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Answer")
    nullableListOfAnswerAdapter.toJson(writer, value.answer)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("IpResponse").append(')') }
}
