/*
 * Retrofit callback that converts the response's data into MovieEntity objects and appends them to
 * a Compose snapshot list; a failure only prints a message.
 */
package com.player.movie.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.alibaba.fastjson.JSON
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayRecordMovieCallback(private val playRecordMovieList: SnapshotStateList<MovieEntity>) :
    Callback<ResultEntity> {
    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
        val data = response.body()?.data ?: emptyList<Any>()
        var playRecordMovie = JSON.parseArray(
            JSON.toJSONString(data),
            MovieEntity::class.java
        )
        // Nothing is cleared here, so each response adds to the entries already in the list.
        playRecordMovie?.let { playRecordMovieList.addAll(it) }
    }

    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
        println("错误")
    }
}
