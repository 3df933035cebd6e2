/*
 * Room DAO interface for the FTS table; it declares no methods.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface QuoteFtsDao {}
