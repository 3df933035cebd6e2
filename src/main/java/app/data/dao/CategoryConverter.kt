/*
 * Room converter between a Category list and one ", "-joined string of each category's toString.
 */
package app.data.dao

import androidx.room.TypeConverter
import motivation.daily.quotes.data.db.Category

class CategoryConverter {

    @TypeConverter
    fun toCategories(group: String) =
        group.split(", ").filter { it.isNotEmpty() }.map {
            // Each entry splits on '|', so "a|x,y|z" gives Category("a", [x, y], [z]), and a
            // missing third part gives an empty list.
            val parts = it.split('|')
            Category(
                parts[0], parts[1].split(',').filter { it.isNotEmpty() }, if (parts.size > 2)
                    parts[2].split(',').filter { it.isNotEmpty() }
                else mutableListOf()
            )
        }

    @TypeConverter
    fun fromCategories(group: List<Category>) = group.joinToString { it.toString() }
}
