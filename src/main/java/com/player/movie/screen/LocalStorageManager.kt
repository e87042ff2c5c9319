/*
 * Persists per-movie playback progress, per-movie last-played entries and one shared play history,
 * all in a single private SharedPreferences file. Structured values are stored as JSON through
 * fastjson. The readers swallow parse exceptions and return null or an empty list. addPlayHistory
 * reads the whole history, edits it and writes the whole list back.
 */
package com.player.movie.screen

import android.content.Context
import androidx.core.content.edit
import com.alibaba.fastjson.JSON
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieUrlEntity

object LocalStorageManager {
    private const val PREFS_NAME = "movie_player_prefs"
    private const val PLAY_HISTORY_KEY = "play_history"
    private const val LAST_PLAYED_KEY = "last_played"

    /**
     * The key is "progress_" plus the movie id. This returns 0f when nothing was saved for that
     * movie.
     */
    fun getSavedProgress(context: Context, movieId: Long): Float {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getFloat("progress_$movieId", 0f)
    }

    fun saveProgress(context: Context, movieId: Long, position: Float) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit {
            putFloat("progress_$movieId", position)
        }
    }
    /**
     * The key is LAST_PLAYED_KEY concatenated with the id, e.g. id 42 gives "last_played42". The
     * same string fills both url and label, next to the save time in milliseconds.
     */
    fun saveLastPlayed(context: Context, movieId: Long, urlEntity:String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit {
            putString(
                LAST_PLAYED_KEY + movieId,
                JSON.toJSONString(
                    mapOf(
                        "movieId" to movieId,
                        "url" to urlEntity,
                        "label" to urlEntity,
                        "timestamp" to System.currentTimeMillis()
                    )
                )
            )
        }
    }
    /**
     * Reads the JSON written by saveLastPlayed into a MovieUrlEntity. Any Exception during parsing
     * yields null.
     */
    fun getLastPlayed(context: Context, movieId: Long): MovieUrlEntity? {
        return try {
            JSON.parseObject(
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(LAST_PLAYED_KEY + movieId, null),
                MovieUrlEntity::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    fun getPlayHistory(context: Context): List<PlayHistoryItem> {
        return try {
            // A missing key falls back to an empty JSON array, so a fresh install parses to an
            // empty list.
            JSON.parseArray(
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(PLAY_HISTORY_KEY, "[]"),
                PlayHistoryItem::class.java
            )
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun addPlayHistory(
        context: Context,
        movieEntity: MovieEntity,
        urlEntity: MovieUrlEntity,
    ) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val history = getPlayHistory(context).toMutableList()
        // 移除重复记录
        history.removeAll { item -> item.movieId == movieEntity.id }
        // 添加到开头
        history.add(
            0, PlayHistoryItem(
                movieId = movieEntity.id,
                movieName = movieEntity.movieName,
                coverUrl = movieEntity.localImg,
                playUrl = urlEntity.url ?: "",
                label = urlEntity.label,
                timestamp = System.currentTimeMillis()
            )
        )
        // Only the 20 newest entries are saved. Adding a 21st distinct movie drops the oldest one
        // from the end.
        prefs.edit {
            // 限制历史记录数量
            putString(PLAY_HISTORY_KEY, JSON.toJSONString(history.take(20)))
        }
    }
}
