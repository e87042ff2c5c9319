package com.player.movie.screen

import androidx.compose.runtime.MutableState
import com.alibaba.fastjson.JSON
import com.player.http.ResultEntity
import com.player.movie.entity.UserMsgEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 用户信息回调
 */
class UserMsgCallback(
    private val userMsgEntityState: MutableState<UserMsgEntity>
) : Callback<ResultEntity> {
    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
        val result = response.body()
        // Re-serialises the untyped data field and parses it back, converting it into a
        // UserMsgEntity. An error status (no body) or no data parses to null and keeps the state.
        val userMsgEntity = JSON.parseObject(
            JSON.toJSONString(result?.data),
            UserMsgEntity::class.java
        )
        userMsgEntityState.value = userMsgEntity ?: return
    }

    /**
     * On failure the state keeps its previous value.
     */
    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
        println("错误")
    }
}
