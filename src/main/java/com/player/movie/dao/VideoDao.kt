/*
 * Declares Room queries for the videos table: filtered and sorted page reads returned as a Flow, a
 * PagingSource by category, and inserts, updates and deletes.
 */
package com.player.movie.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.player.movie.entity.VideoEntity

import kotlinx.coroutines.flow.Flow

/**
 * 视频Dao
 */
@Dao
interface VideoDao {

    // 注意：这里使用简单的 LIMIT/OFFSET，如果是大数据量建议使用 keyset pagination
    @Query("""
        SELECT * FROM videos WHERE
        (:category IS NULL OR category = :category) AND
        (:releaseTime IS NULL OR releaseTime = :releaseTime) AND
        (:classify IS NULL OR classify = :classify) AND
        (:countryLanguage IS NULL OR countryLanguage = :countryLanguage)
        ORDER BY CASE :sortBy
            WHEN 'score' THEN score
            ELSE update_time
        END DESC
        LIMIT :pageSize OFFSET :offset
    """)
    /**
     * A null filter argument matches every row for that column; sortBy 'score' orders by score,
     * and any other value orders by update_time, both descending. With pageSize 20 and offset 40,
     * rows 41 to 60 are returned.
     */
    fun search(
        category: String?,
        releaseTime: Int?,
        classify: String?,
        countryLanguage: String?,
        sortBy: String,
        pageSize: Int,
        offset: Int
    ): Flow<List<VideoEntity>>

    /**
     * A video whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun  insertAll(videos: List<VideoEntity>)

    @Update
    suspend fun update(videos: VideoEntity) : Int


    /**
     * Emits the 20 most recently updated videos, and emits again whenever the table changes.
     */
    @Query("select * from videos order by update_time desc limit 20 offset 0")
    fun getLastVideo(): Flow<List<VideoEntity>>

    @Query("SELECT * FROM videos WHERE category = :category")
    fun pagingSource(category: String): PagingSource<Int, VideoEntity>

    @Query("delete from videos")
    suspend fun clearAll(): Int

    @Query("delete from videos where id=:id")
    suspend fun deleteById(id: Long): Int
}
