/*
 * Room DAO interface for quotes; it declares no methods.
 */
package app.data.dao

import androidx.room.Dao

@Dao
interface QuoteDao {}
