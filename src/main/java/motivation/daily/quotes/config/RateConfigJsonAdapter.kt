/*
 * Converts RateConfig to and from a JSON object with six keys. fromJson decodes five keys with the
 * Long adapter and days_remind with the Double adapter, clearing one mask bit for each key it
 * finds. It then calls the mask-taking constructor so that every absent key gets its declared
 * default. Unknown keys are skipped and explicit nulls throw. toJson always writes all six keys in
 * declaration order.
 */
package motivation.daily.quotes.config

class RateConfigJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<RateConfig>() {
  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<RateConfig>? = null

  /**
   * The order here must match the when branches and the constructor parameters, because bit n of
   * the mask belongs to option n.
   */
  private val options: com.squareup.moshi.JsonReader.Options =
      com.squareup.moshi.JsonReader.Options.of("minutes_until_prompt", "uses_until_prompt",
      "events_until_prompt", "max_reminds", "days_remind", "auto_gp_s")

  private val longAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.java,
      kotlin.collections.setOf(), "minutesUntilPrompt")

  private val doubleAdapter: com.squareup.moshi.JsonAdapter<Double> =
      moshi.adapter(Double::class.java, kotlin.collections.setOf(), "daysRemind")

  override
  fun fromJson(reader: com.squareup.moshi.JsonReader): RateConfig {
    reader.beginObject()
    // These zero starting values reach the constructor only for parameters whose bit stays set, so
    // they never appear in the result.
    var minutesUntilPrompt: Long = 0L
    var usesUntilPrompt: Long = 0L
    var eventsUntilPrompt: Long = 0L
    var maxReminds: Long = 0L
    var daysRemind: Double = 0.0
    var autoGpSeconds: Long = 0L
    // For example, input with only uses_until_prompt and days_remind clears bits 1 and 4, giving
    // 0xffffffed (-19). The result then holds those two decoded values and the defaults 2880, 4, 2
    // and 3 for the rest.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          minutesUntilPrompt = longAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("minutesUntilPrompt",
              "minutes_until_prompt", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          usesUntilPrompt = longAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("usesUntilPrompt",
              "uses_until_prompt", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          eventsUntilPrompt = longAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("eventsUntilPrompt",
              "events_until_prompt", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          maxReminds = longAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("maxReminds", "max_reminds",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          daysRemind = doubleAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("daysRemind", "days_remind",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          autoGpSeconds = longAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("autoGpSeconds",
              "auto_gp_s", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The lookup types must match the constructor exactly: six primitive fields, the int mask,
    // then the marker class. The found reference is cached for later calls.
    val localConstructorRef = this.constructorRef
        ?: RateConfig::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
        Double::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructorRef.newInstance(
        minutesUntilPrompt,
        usesUntilPrompt,
        eventsUntilPrompt,
        maxReminds,
        daysRemind,
        autoGpSeconds,
        mask0,
        null
    )
  }

  override
  fun toJson(writer: com.squareup.moshi.JsonWriter, value_: RateConfig?) {
    // A null value throws; callers that need JSON null must wrap this adapter with nullSafe.
    val value_ = java.util.Objects.requireNonNull<RateConfig>(value_,
        "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("minutes_until_prompt")
    longAdapter.toJson(writer, value_.minutesUntilPrompt)
    writer.name("uses_until_prompt")
    longAdapter.toJson(writer, value_.usesUntilPrompt)
    writer.name("events_until_prompt")
    longAdapter.toJson(writer, value_.eventsUntilPrompt)
    writer.name("max_reminds")
    longAdapter.toJson(writer, value_.maxReminds)
    writer.name("days_remind")
    doubleAdapter.toJson(writer, value_.daysRemind)
    writer.name("auto_gp_s")
    longAdapter.toJson(writer, value_.autoGpSeconds)
    writer.endObject()
  }

  override
  fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RateConfig").append(')') }
}
