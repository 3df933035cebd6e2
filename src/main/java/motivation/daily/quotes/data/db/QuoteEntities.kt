/*
 * Defines a quote row stored in the quote_entities table that can also be read from JSON and
 * passed through a Parcel. Room column names, JSON keys and Kotlin names differ; e.g. id is column
 * quote_id and JSON key quoteId. tags and date are stored through the listed converters.
 * writeToParcel and CREATOR must write and read the seven fields in one order.
 */
package motivation.daily.quotes.data.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.data.dao.DateConverter
import app.data.dao.StringListConverter
import java.util.Date

@Entity(tableName = "quote_entities")
@JsonClass(generateAdapter = true)
@TypeConverters(StringListConverter::class, DateConverter::class)
@Keep
data class QuoteEntities(
    @PrimaryKey @ColumnInfo(name = "quote_id") @Json(name = "quoteId") val id: String,
    @ColumnInfo(name = "text") @Json(name = "text") val text: String,
    @ColumnInfo(name = "author") @Json(name = "author") val author: String? = null,
    @ColumnInfo(name = "tags") @Json(name = "tags") val tags: List<String> = arrayListOf(),
    @ColumnInfo(name = "created_date") @Json(name = "createdDate") val date: Date,
    @ColumnInfo(name = "read_time") @Json(name = "read_time") val readTime: Long = 0L,
    @ColumnInfo(name = "__deleted") @Json(name = "__deleted") val isDeleted: Boolean = false
) : Parcelable {
    override fun toString(): String {
        // Leaves out tags.
        return "QuoteEntities(id='$id', text='$text', author=$author, date=$date, readTime=$readTime, isDeleted=$isDeleted)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        // author may be null; writeString accepts null and readString returns it, so this is the
        // only string read back without !!.
        parcel.writeString(author)
        parcel.writeStringList(tags)
        // The Date is sent as a Serializable and cast back to Date when read.
        parcel.writeSerializable(date)
        parcel.writeLong(readTime)
        // The boolean goes as an int, 1 or 0; reading treats any non-zero value as deleted.
        parcel.writeInt(if (isDeleted) 1 else 0)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<QuoteEntities> {
        override fun createFromParcel(parcel: Parcel): QuoteEntities {
            return QuoteEntities(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.createStringArrayList()!!,
                parcel.readSerializable() as Date,
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<QuoteEntities?> {
            return arrayOfNulls(size)
        }
    }

}
