/*
 * Reads and writes PremiumPrompt as a JSON object with the single key enable_first_open. fromJson
 * skips any other key. When the key is absent, bit 0 of the mask stays set, so the constructor
 * applies the declared default of false rather than the local value. JSON null for the key throws
 * rather than counting as false.
 */
package motivation.daily.quotes.config

class PremiumPromptJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<PremiumPrompt>() {
  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<PremiumPrompt>? = null

  private val options: com.squareup.moshi.JsonReader.Options =
      com.squareup.moshi.JsonReader.Options.of("enable_first_open")

  private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.setOf(),
      "enableFirstOpen")

  override
  fun fromJson(reader: com.squareup.moshi.JsonReader): PremiumPrompt {
    reader.beginObject()
    var enableFirstOpen: Boolean = false
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          enableFirstOpen = booleanAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("enableFirstOpen",
              "enable_first_open", reader)
          // Clearing bit 0 (-1 becomes -2) makes the constructor take the decoded value.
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
    // Cached after the first lookup; the parameters are the boolean, the int mask and a marker
    // that is always passed as null.
    val localConstructorRef = this.constructorRef
        ?: PremiumPrompt::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructorRef.newInstance(
        enableFirstOpen,
        mask0,
        null
    )
  }

  override
  fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PremiumPrompt?) {
    val value_ = java.util.Objects.requireNonNull<PremiumPrompt>(value_,
        "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("enable_first_open")
    booleanAdapter.toJson(writer, value_.enableFirstOpen)
    writer.endObject()
  }

  override
  fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PremiumPrompt").append(')') }
}
