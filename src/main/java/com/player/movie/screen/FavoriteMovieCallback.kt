/*
 * Retrofit callback that converts the response's data into MovieEntity objects and replaces the
 * contents of a Compose snapshot list, so composables reading that list recompose.
 */
package com.player.movie.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.alibaba.fastjson.JSON
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteMovieCallback(private val favoriteMovieList: SnapshotStateList<MovieEntity>) :
    Callback<ResultEntity> {
    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
        val data = response.body()?.data ?: emptyList<Any>()
        // Serialising the untyped data back to JSON and parsing it turns a generic list into typed
        // MovieEntity objects.
        var favoriteMovie = JSON.parseArray(
            JSON.toJSONString(data),
            MovieEntity::class.java
        )
        // Clearing first makes each response replace the list instead of appending.
        favoriteMovieList.clear()
        favoriteMovie?.let { favoriteMovieList.addAll(it) }
    }

    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
        println("错误")
    }
}
