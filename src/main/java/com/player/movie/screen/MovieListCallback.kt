/*
 * Fills the shared movie list from a Retrofit response by round-tripping the untyped data field
 * through fastjson into MovieEntity objects.
 */
package com.player.movie.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.alibaba.fastjson.JSON
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 影视列表的回调
 */
class MovieListCallback(
    private val viewMovieList: SnapshotStateList<MovieEntity>
) : Callback<ResultEntity> {
    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
        val result = response.body()
        val list = result?.data ?: emptyList<Any>()
        val movieList = JSON.parseArray(JSON.toJSONString(list), MovieEntity::class.java)
        // Clearing before adding replaces the contents instead of appending; a null body still
        // empties the list.
        viewMovieList.clear()
        movieList?.let { viewMovieList.addAll(it) }
    }

    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
        println("错误")
    }
}
