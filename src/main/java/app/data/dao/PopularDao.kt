/*
 * Room DAO interface for popular quotes; it declares no methods.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface PopularDao {}
