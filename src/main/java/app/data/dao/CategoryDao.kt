/*
 * Room DAO interface with no query or update methods declared.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface CategoryDao {}
