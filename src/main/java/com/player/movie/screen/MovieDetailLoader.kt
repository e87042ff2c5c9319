/*
 * Fetches a movie's details by id on the IO dispatcher and turns the response's data into a
 * MovieEntity.
 */
package com.player.movie.screen

import com.alibaba.fastjson.JSON
import com.player.http.RequestUtils
import com.player.movie.entity.MovieEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

internal suspend fun loadMovieDetail(id: Long): MovieEntity? {
	return withContext(Dispatchers.IO)
	{
		val response = RequestUtils.getMovieInstance().getMovieDetail(id).execute()
		if (response.isSuccessful) {
			val body = response.body()
			// The untyped data is serialized back to JSON and parsed again with fastjson to get a
			// typed MovieEntity.
			JSON.parseObject(JSON.toJSONString(body?.data), MovieEntity::class.java)
		} else {
			// A non-2xx status throws an IOException.
			throw IOException("HTTP ${response.code()}")
		}
	}
}
