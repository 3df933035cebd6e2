/*
 * FTS4 table quote_fts_entities whose indexed text comes from the QuoteEntities content table.
 */
package app.data.dao

import androidx.room.Entity
import androidx.room.Fts4
import motivation.daily.quotes.data.db.QuoteEntities

@Entity(tableName = "quote_fts_entities")
@Fts4(
    contentEntity = QuoteEntities::class
)
class QuoteFtsEntity
