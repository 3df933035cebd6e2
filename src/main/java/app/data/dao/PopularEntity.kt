/*
 * Room row in quote_popular, keyed by quote id and holding an integer weight in column w; toString
 * shows both.
 */
package app.data.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "quote_popular"
)
data class PopularEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val quoteId: String,
    @ColumnInfo(name = "w")
    val weight:Int
) {
    override fun toString(): String {
       return "PopularEntities(id=$quoteId, w=$weight)"
    }
}
