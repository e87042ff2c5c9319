/*
 * Declares Room access to categories: a replacing bulk insert, a read of the rows with status 1,
 * and a count over all rows whatever their status.
 */
package com.player.movie.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.player.movie.entity.CategoryEntity

@Dao
interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(categories: List<CategoryEntity>)

    @Query("SELECT * FROM categories where status=1")
    fun getAll(): List<CategoryEntity>
    
    @Query("SELECT COUNT(*) FROM categories")
    suspend fun count(): Int
}
