/*
 * Keeps two in-memory LRU caches, movies by id and URL lists by movie id, each capped at 20
 * entries. Every accessor is synchronized on the object because even a get reorders an
 * access-ordered LinkedHashMap.
 */
package com.player.movie.screen

import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieUrlEntity

object MediaCacheManager {
    private const val MAX_CACHE_SIZE = 20

    /**
     * The true flag selects access order, so each get or put moves the key to the tail.
     */
    private val movieCache = object : LinkedHashMap<Long, MovieEntity>(
        MAX_CACHE_SIZE, 0.75f, true
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, MovieEntity>): Boolean {
            // This runs after each put. The 21st distinct id evicts the least recently touched
            // entry.
            return size > MAX_CACHE_SIZE  // 移除最旧的
        }
    }
    private val urlCache = object : LinkedHashMap<Long, List<MovieUrlEntity>>(
        MAX_CACHE_SIZE, 0.75f, true
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, List<MovieUrlEntity>>): Boolean {
            return size > MAX_CACHE_SIZE
        }
    }

    @Synchronized
    fun getMovie(id: Long): MovieEntity? = movieCache[id]

    @Synchronized
    fun cacheMovie(id: Long, movie: MovieEntity) {
        movieCache[id] = movie
    }

    @Synchronized
    fun getUrls(movieId: Long): List<MovieUrlEntity>? = urlCache[movieId]

    @Synchronized
    fun cacheUrls(movieId: Long, urls: List<MovieUrlEntity>) {
        urlCache[movieId] = urls
    }

}
