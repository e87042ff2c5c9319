/*
 * Declares Room access to movie_search_history: insert-or-replace, a blocking read with the newest
 * create_time first, deletion by id or of all rows, and update by key.
 */
package com.player.movie.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.player.movie.entity.MovieSearchHistoryEntity

@Dao
interface SearchHistoryDao {
    
    /**
     * Returns the row id Room reports for the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: MovieSearchHistoryEntity): Long
    
    @Query("SELECT * FROM movie_search_history ORDER BY create_time DESC")
    fun getAllHistory(): List<MovieSearchHistoryEntity>
    
    @Query("DELETE FROM movie_search_history WHERE id = :id")
    suspend fun deleteById(id: Long): Int
    
    @Query("DELETE FROM movie_search_history")
    suspend fun clearAll(): Int
    
    @Update
    suspend fun update(searchHistory: MovieSearchHistoryEntity): Int
}
