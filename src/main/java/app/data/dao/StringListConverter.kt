/*
 * Room converter that joins a string list with ", "; null or empty text reads back as an empty
 * list.
 */
package app.data.dao

import androidx.room.TypeConverter

class StringListConverter {

    @TypeConverter
    fun fromStringList(list: List<String>?) = list?.joinToString()

    @TypeConverter
    fun toStringList(sourceLanguagesIds: String?) =
        sourceLanguagesIds?.let { if (it.isEmpty()) mutableListOf() else it.split(", ") }
            ?: mutableListOf()
}
