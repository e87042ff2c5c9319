/*
 * Writes a movie to MediaCacheManager on the IO dispatcher; a null dto throws before anything is
 * cached.
 */
package com.player.movie.screen

import com.player.movie.entity.MovieEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cacheMovieEntry(id: Long, dto: MovieEntity?) {
	withContext(Dispatchers.IO) {
		MediaCacheManager.cacheMovie(id, dto!!)
	}
}
