/*
 * Holds a font name and a font path, both optional and defaulting to null. They are read from the
 * JSON keys "font" and "font_path" and can be passed between Android components in a Parcel.
 */
package motivation.daily.quotes.data.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ThemeFont(

    @Json(name = "font")
    val fontName: String? = null,
    @Json(name = "font_path")
    val fontPath: String? = null

) : Parcelable {
    /**
     * Fields are written in the order createFromParcel reads them back; changing one order without
     * the other swaps the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(fontName)
            writeString(fontPath)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ThemeFont> {
        override fun createFromParcel(parcel: Parcel): ThemeFont = parcel.run {
            ThemeFont(
                fontName = readString(),
                fontPath = readString()
            )
        }

        override fun newArray(size: Int): Array<ThemeFont?> = arrayOfNulls(size)
    }
}
