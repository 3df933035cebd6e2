/*
 * Links a quote id to one tag, with a creation time, as a row in the Room table quote_tags; the
 * row can also be read from JSON or sent through a Parcel.
 */
package motivation.daily.quotes.data.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
@Entity(
    tableName = "quote_tags",
    primaryKeys = ["quote_id", "tag"]
)
/**
 * The composite key of quote_id and tag allows one row per quote and tag pair, so inserting the
 * same pair twice collides.
 */
data class QuoteTagEntities(
    @ColumnInfo(name = "quote_id")
    @Json(name = "quote_id")
    val id: String,

    @ColumnInfo(name = "tag")
    @Json(name = "tag")
    val tag: String,

    @ColumnInfo(name = "create_time")
    @Json(name = "create_time")
    var createTime: Long = 0,
) : Parcelable {
    /**
     * The field order here must match the reads in createFromParcel: id, tag, then createTime.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tag)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuoteTagEntities> {
        override fun createFromParcel(parcel: Parcel): QuoteTagEntities {
            // Throws NullPointerException if either string in the parcel was null.
            return QuoteTagEntities(parcel.readString()!!, parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<QuoteTagEntities?> {
            return arrayOfNulls(size)
        }
    }
}
