/*
 * Draws a grid footer that appears only while the search state reports more results. It shows
 * loading or error status from that state, and its retry action calls loadData again with the same
 * state, job and history holders.
 */
package com.player.movie.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.player.movie.dao.SearchHistoryDao
import kotlinx.coroutines.Job

internal class LoadMoreFooterItem(
    private val searchHistoryDao: SearchHistoryDao,
    private val state: MutableState<SearchState>,
    private val searchJob: MutableState<Job?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // When hasMore is false nothing is emitted, so the footer disappears once there are no
        // more results.
        if (state.value.hasMore) {
            LoadingFooter(
                isLoading = state.value.isLoading,
                isError = state.value.isError,
                onRetry = {
                    loadData(
                        searchJob = searchJob,
                        searchState = state,
                        searchHistoryDao = searchHistoryDao,
                    )
                    println("正确7")
                }
            )
        }
    }
}
