/*
 * Records a failed reel load by showing a retry toast, then replacing the shared ReelState with a
 * copy flagged as an error.
 */
package com.welbelor.bing.presentation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.welbelor.bing.domain.model.ReelState

/**
 * 加载失败状态
 */
internal class ReelsLoadFailure(
    private val context: Context,
    private val stateDelegate: MutableState<ReelState>,
) {
    fun update() {
        Toast.makeText(context, "加载失败，点击重试", Toast.LENGTH_SHORT).show()
        // Both loading flags are cleared; results and page keep their current values.
        stateDelegate.value = stateDelegate.value.copy(
            isRefreshing = false,
            isError = true,
            isLoadingMore = false
        )
    }
}
