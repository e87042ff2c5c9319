/*
 * Stores the given keyword in the search state and then starts a load through loadData, using the
 * same state, job and history holders.
 */
package com.player.movie.screen

import androidx.compose.runtime.MutableState
import com.player.movie.dao.SearchHistoryDao
import kotlinx.coroutines.Job

fun applyKeywordSearch(
    keyword: String,
    state: MutableState<SearchState>,
    searchJob: MutableState<Job?>,
    searchHistoryDao: SearchHistoryDao,
) {
    // Written before loadData is called, so the state passed to it already holds the new keyword.
    state.value = state.value.copy(keyword = keyword)
    loadData(
        searchJob = searchJob,
        searchState = state,
        searchHistoryDao = searchHistoryDao,
    )
    println("正确8")
}
