/*
 * Renders the search screen body by choosing among an error view, a spinner, a result grid and the
 * search history, all read from a caller-owned SearchState. The grid shows three cards per row,
 * each opening a detail route, plus a trailing load-more footer. Picking a history keyword runs on
 * the IO dispatcher: it resets the state, cancels any earlier search job, stores the keyword in
 * history if it is new, then hands off to applyKeywordSearch. The state, job and history holders
 * are shared with the caller and mutated here.
 */
package com.player.movie.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.player.movie.component.LoadingIndicator
import com.player.movie.component.MovieCard
import com.player.movie.dao.SearchHistoryDao
import com.player.movie.entity.MovieSearchHistoryEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
internal fun SearchContent(
    searchState: MutableState<SearchState>,
    gridState: LazyGridState,
    navController: NavController,
    scope: CoroutineScope,
    searchJob: MutableState<Job?>,
    searchHistoryDao: SearchHistoryDao,
    searchHistory: MutableState<List<MovieSearchHistoryEntity>>
) {
    // Branch order matters: an error wins over everything, and the spinner appears only while no
    // results are held.
    when {
        // Retry passes the same job, state and DAO holders to loadData.
        searchState.value.isError -> ErrorState { loadData(searchJob, searchState, searchHistoryDao) }
        // With isLoading true and 20 results already shown, this test fails and the grid branch
        // keeps the current results visible.
        searchState.value.isLoading && searchState.value.results.isEmpty() -> {
            LoadingIndicator()
        }
        searchState.value.results.isNotEmpty() -> {
            Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp)) {
                Text(
                    text = "搜索结果（${searchState.value.results.size}）",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(vertical = 8.dp)
                )

                // Bottom padding of 80dp keeps the last row and footer clear of anything drawn
                // over the bottom edge.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Compose requires each key to be unique, so every result id must appear only
                    // once in the list.
                    items(
                        searchState.value.results,
                        key = { it.id }
                    ) { entity ->
                        MovieCard(entity, Modifier.fillMaxWidth().aspectRatio(0.6f).clickable {
                            // The route is built from the movie id alone.
                            navController.navigate("detail/${entity.id}")
                        })
                    }

                    item {
                        // The footer is built with the grid's item scope as the final cell after
                        // all result cards.
                        LoadMoreFooterItem(searchHistoryDao, searchState, searchJob)(this)
                    }
                }
            }
        }
        else -> {
            // 显示搜索历史
            SearchHistory(
                searchHistory = searchHistory.value,
                onSearch = { keyword ->
                    scope.launch(Dispatchers.IO) {
                        // Emptying results while setting isLoading makes this composable show the
                        // spinner branch.
                        searchState.value = searchState.value.copy(
                            isLoading = true,
                            isError = false,
                            errorMsg = "",
                            results = emptyList()
                        )

                        // 确保关闭上一个搜索任务
                        searchJob.value?.cancel()
                        // Clearing the reference leaves no old job in the holder to be cancelled
                        // again.
                        searchJob.value = null

                        try {
                            // Only the first entry returned is compared, so searching A then A
                            // stores one row, but A, B, A stores A twice.
                            val history = searchHistoryDao.getAllHistory().take(1)
                            if (history.isNullOrEmpty() || history.first().movieName != keyword) {
                                searchHistoryDao.insertHistory(
                                    MovieSearchHistoryEntity(
                                        movieName = keyword,
                                        createTime = System.currentTimeMillis()
                                    )
                                )
                            }
                            // 更新状态
                            searchState.value = searchState.value.copy(
                                isLoading = false,
                                isError = false
                            )
                            // Loading is cleared before this call, so until it changes the state,
                            // empty results and no error select the history branch.
                            applyKeywordSearch(keyword, searchState, searchJob, searchHistoryDao)
                        } catch (e: Exception) {
                            // isError is left unchanged here, so the reset above keeps it false
                            // and the history view shows again instead of ErrorState.
                            searchState.value = searchState.value.copy(
                                isLoading = false,
                                results = emptyList())
                        }
                    }
                }
            )
        }
    }
}
