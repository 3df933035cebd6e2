/*
 * Converts PremiumProducts to and from a JSON object with the keys prefix, products,
 * discount_product and popular. fromJson reads the keys in any order and keeps them in locals. It
 * then builds the object through the Kotlin constructor that takes a default-value bit mask, so an
 * absent products key gets the class's own default. The three string keys must be present, and any
 * key given as JSON null throws. toJson always writes all four keys in a fixed order.
 */
package motivation.daily.quotes.config

class PremiumProductsJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<PremiumProducts>() {
  /**
   * Holds the reflective constructor, looked up on the first fromJson and reused afterwards; two
   * racing threads may each look it up, but both store the same constructor.
   */
  @Volatile
  private var constructorRef: java.lang.reflect.Constructor<PremiumProducts>? = null

  /**
   * selectName returns the position of the matched key in this list, so when branches 0 to 3
   * depend on this order; unmatched keys give -1.
   */
  private val options: com.squareup.moshi.JsonReader.Options =
      com.squareup.moshi.JsonReader.Options.of("prefix", "products", "discount_product", "popular")

  private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java,
      kotlin.collections.setOf(), "prefix")

  private val listOfStringAdapter: com.squareup.moshi.JsonAdapter<List<String>> =
      moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java,
      String::class.java), kotlin.collections.setOf(), "products")

  override
  fun fromJson(reader: com.squareup.moshi.JsonReader): PremiumProducts {
    reader.beginObject()
    var prefix: String? = null
    var products: List<String>? = null
    var discountProduct: String? = null
    var popular: String? = null
    // A set bit tells the constructor to use the default for that parameter. Reading products
    // clears bit 1: -1 and 0xfffffffd gives -3, so only the second parameter takes the decoded
    // list.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> prefix = stringAdapter.fromJson(reader)
            ?: throw com.squareup.moshi.internal.Util.unexpectedNull("prefix", "prefix", reader)
        1 -> {
          products = listOfStringAdapter.fromJson(reader)
              ?: throw com.squareup.moshi.internal.Util.unexpectedNull("products", "products",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> discountProduct = stringAdapter.fromJson(reader)
            ?: throw com.squareup.moshi.internal.Util.unexpectedNull("discountProduct",
            "discount_product", reader)
        3 -> popular = stringAdapter.fromJson(reader)
            ?: throw com.squareup.moshi.internal.Util.unexpectedNull("popular", "popular", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructorRef = this.constructorRef
        ?: PremiumProducts::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // products may still be null here, which the constructor ignores while bit 1 stays set; the
    // trailing null fills the marker parameter.
    return localConstructorRef.newInstance(
        prefix ?: throw com.squareup.moshi.internal.Util.missingProperty("prefix", "prefix", reader),
        products,
        discountProduct ?: throw com.squareup.moshi.internal.Util.missingProperty("discountProduct",
            "discount_product", reader),
        popular ?: throw com.squareup.moshi.internal.Util.missingProperty("popular", "popular",
            reader),
        mask0,
        null
    )
  }

  override
  fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PremiumProducts?) {
    // A null value throws here instead of being written as JSON null.
    val value_ = java.util.Objects.requireNonNull<PremiumProducts>(value_,
        "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("prefix")
    stringAdapter.toJson(writer, value_.prefix)
    writer.name("products")
    listOfStringAdapter.toJson(writer, value_.products)
    writer.name("discount_product")
    stringAdapter.toJson(writer, value_.discountProduct)
    writer.name("popular")
    stringAdapter.toJson(writer, value_.popular)
    writer.endObject()
  }

  override
  fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PremiumProducts").append(')') }
}
