/*
 * Replaces the reel state with the cached results, clears both loading flags, and resets paging to
 * page 1 with more pages allowed.
 */
package com.welbelor.bing.presentation

import androidx.compose.runtime.MutableState
import com.welbelor.bing.domain.model.ReelState
import com.welbelor.bing.domain.model.Reels

// 恢复缓存数据
internal fun restoreCachedResults(
    cachedResults: List<Reels>,
    state: MutableState<ReelState>
) {
    val currentState = state.value
    // copy keeps every other field of the current state unchanged.
    state.value = currentState.copy(
        results = cachedResults,
        isLoading = false,
        page = 1, // 重置页码
        hasMore = true, // 允许加载更多
        isLoadingMore = false
    )
}
