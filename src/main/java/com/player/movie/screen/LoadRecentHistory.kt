/*
 * Reads all search history from the DAO, keeps the first five entries and publishes them to a
 * Compose state on the main thread.
 */
package com.player.movie.screen

import androidx.compose.runtime.MutableState
import com.player.movie.dao.SearchHistoryDao
import com.player.movie.entity.MovieSearchHistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRecentHistory(
    searchHistoryDao: SearchHistoryDao,
    searchHistory: MutableState<List<MovieSearchHistoryEntity>>
) {
    // take(5) keeps at most five entries; a shorter list, including an empty one, passes through
    // unchanged.
    val recent = searchHistoryDao.getAllHistory().take(5)
    withContext(Dispatchers.Main) {
        searchHistory.value = recent
    }
}
