/*
 * Reads and writes ReminderSetting as a JSON object keyed count, start_at, end_at and sound.
 * fromJson accepts fields in any order, rejects explicit nulls, skips unknown names and marks each
 * field it finds by clearing one bit of a mask. The mask goes to Kotlin's synthetic defaults
 * constructor, looked up once by reflection and cached. That constructor fills each parameter
 * whose bit is still set with its declared default.
 */
package motivation.daily.quotes.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class ReminderSettingJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReminderSetting>() {
  /**
   * The position of each name here is the selectName index handled in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("count", "start_at", "end_at",
      "sound")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  /**
   * One string adapter serves both start_at and end_at.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "startAtTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "sound")

  @Volatile
  private var constructorRef: Constructor<ReminderSetting>? = null

  override fun fromJson(reader: JsonReader): ReminderSetting {
    // These starting values are only placeholders; when a field is absent its bit stays set and
    // the constructor uses the declared default instead, such as count 10.
    var count: Int? = 0
    var startAtTime: String? = null
    var endAtTime: String? = null
    var sound: Boolean? = false
    // Bit 0 is count, bit 1 start_at, bit 2 end_at and bit 3 sound; for {"count":5} only bit 0 is
    // cleared, giving count 5 with start 8:00, end 22:00 and sound on.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          startAtTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAtTime",
              "start_at", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          endAtTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAtTime",
              "end_at", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          sound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sound", "sound",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<ReminderSetting>? = constructorRef
    return if (localConstructor == null) {
      // The trailing int and marker parameters match the defaults constructor Kotlin emits for a
      // class with default arguments.
      val constructor = ReminderSetting::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      constructor.newInstance(count, startAtTime, endAtTime, sound, mask0, null)
    } else {
      localConstructor.newInstance(count, startAtTime, endAtTime, sound, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReminderSetting?) {
    val value_ = Objects.requireNonNull<ReminderSetting>(value_, "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.name("start_at")
    stringAdapter.toJson(writer, value_.startAtTime)
    writer.name("end_at")
    stringAdapter.toJson(writer, value_.endAtTime)
    writer.name("sound")
    booleanAdapter.toJson(writer, value_.sound)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReminderSetting)"
}
