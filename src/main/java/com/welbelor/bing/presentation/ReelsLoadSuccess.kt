/*
 * Merges one fetched page of reels into the shared ReelState and moves paging forward only when
 * the page came back full.
 */
package com.welbelor.bing.presentation

import androidx.compose.runtime.MutableState
import com.welbelor.bing.domain.model.ReelState
import com.welbelor.bing.domain.model.Reels

/**
 * 加载成功状态
 */
internal class ReelsLoadSuccess(
    private val newData: List<Reels>,
    private val page: Int,
    private val pageSize: Int,
    private val stateDelegate: MutableState<ReelState>,
) {
    /**
     * With pageSize 10 and page 2, getting 10 items sets page to 3 and hasMore to true. Getting 7
     * items keeps page at 2 and sets hasMore to false.
     */
    fun update() {
        println("错误=R=21=${newData.size}")
        stateDelegate.value = stateDelegate.value.copy(
            results = if (page == 1 || stateDelegate.value.isRefreshing) {
                // Used for page 1 or during a refresh. isRefreshing is read before this copy
                // clears it.
                newData  // 刷新时完全替换数据
            } else {
                stateDelegate.value.results + newData
            },
            isRefreshing = false,
            isError = false,
            page = if (newData.size >= pageSize) page + 1 else page,
            hasMore = newData.size >= pageSize,
            isLoadingMore = false
        )

        println("错误=R=31=${stateDelegate.value}")
    }
}
