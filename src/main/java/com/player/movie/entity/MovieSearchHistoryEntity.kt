/*
 * A movie_search_history row; an id of 0 lets Room generate the key, and createTime defaults to
 * creation time in milliseconds.
 */
package com.player.movie.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "movie_search_history")
data class MovieSearchHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "movie_name") val movieName: String,
    @ColumnInfo(name = "create_time") val createTime: Long = System.currentTimeMillis()
)
