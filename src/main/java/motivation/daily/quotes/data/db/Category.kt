/*
 * Holds a quote category (title, tags and requirement flags) that Moshi can read from JSON and
 * Android can pass through a Parcel. writeToParcel and CREATOR must use the same field order:
 * title, tags, then requirements.
 */
package motivation.daily.quotes.data.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Category(
    @Json(name = "title") val title: String,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "requirements") val requirements: List<String> = arrayListOf()
) :
    Parcelable {
    /**
     * Joins the fields with '|' and list items with ','; e.g. title "Love", tags [a, b] and no
     * requirements give "Love|a,b|".
     */
    override fun toString(): String {
        return "$title|${tags.joinToString(",")}|${requirements.joinToString(",")}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeStringList(tags)
        parcel.writeStringList(requirements)
    }

    /**
     * True only when requirements holds the exact entry "pro"; an empty list gives false.
     */
    val isRequirePremium get() = requirements.contains("pro")

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
