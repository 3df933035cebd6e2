package app.util

import motivation.daily.quotes.data.db.Category

object CategoryUtils {
    /**
     * The tags of all the categories, each once; they are matched against quote_tags.tag.
     */
    @JvmStatic
    fun toTags(categories: List<Category>): List<String> = categories.flatMap { it.tags }.distinct()
}
