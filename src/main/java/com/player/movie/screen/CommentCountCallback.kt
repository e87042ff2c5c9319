package com.player.movie.screen

import androidx.compose.runtime.MutableIntState
import com.player.http.ResultEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CommentCountCallback(private val commentCount: MutableIntState) :
	Callback<ResultEntity> {

	override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
		// data holds the count as a Double; toInt truncates it, so 12.0 becomes 12. An error status
		// (no body) or no data keeps the count shown.
		commentCount.intValue = (response.body()?.data as Double? ?: return).toInt()
	}

	override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
		System.out.println("错误")
	}
}
