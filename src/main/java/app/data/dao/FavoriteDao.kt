/*
 * Room DAO interface for favorites; it declares no methods.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface FavoriteDao {}
