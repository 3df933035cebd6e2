/*
 * Defines a titled group of categories that is stored as a Room row in quote_group_entities. The
 * group is read from JSON, where the list arrives under sections, and is passed between Android
 * components as a Parcelable. Room converts the list column with CategoryConverter.
 */
package motivation.daily.quotes.data.db

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.data.dao.CategoryConverter
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
@Entity(
    tableName = "quote_group_entities",
)
@TypeConverters(CategoryConverter::class)
data class QuoteGroupEntities(
    @PrimaryKey
    @ColumnInfo(name = "id")
    @Json(name = "id")
    val id: String,

    @ColumnInfo(name = "title")
    @Json(name = "title")
    val title: String,

    @ColumnInfo(name = "sections")
    @Json(name = "sections")
    val group: List<Category>
) : Parcelable{
    /**
     * Writes id, title, the list size and then each Category in turn; createFromParcel reads in
     * exactly this order, so the two methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeInt(group.size)
        group.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuoteGroupEntities> {
        override fun createFromParcel(parcel: Parcel): QuoteGroupEntities {
            val id = parcel.readString()
            val title = parcel.readString()
            val count = parcel.readInt()
            // count is the size written by writeToParcel, so it is the number of Category records
            // that follow in the parcel.
            val list = ArrayList<Category>(count)
            @Suppress("DEPRECATION")
            for (i in 0 until count) {
                list.add(Category.CREATOR.createFromParcel(parcel))
            }
            // Throws NullPointerException if the parcel held a null id or title.
            return QuoteGroupEntities(id!!, title!!, list)
        }

        override fun newArray(size: Int): Array<QuoteGroupEntities?> {
            return arrayOfNulls(size)
        }
    }
}
