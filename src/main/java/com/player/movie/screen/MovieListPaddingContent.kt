/*
 * Renders a grid of movie results inside a pull-to-refresh container and connects refresh, retry
 * and load-more actions to loadMovieData. MovieListPaddingContent takes the shared state holder,
 * search job holder, cache, grid scroll state and navigation controller once. Its invoke then
 * draws the content inside the padding it is given. Every read goes through stateDelegate.value,
 * so when another part of the code assigns a new ClassState, the body recomposes.
 * MovieListFooterItem sits after the last card and requests more data through the same holders.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.player.movie.component.LoadingIndicator
import com.player.movie.component.MovieCard
import com.player.movie.entity.MovieEntity
import kotlinx.coroutines.Job

/**
 * The collaborators are held as constructor fields so that the composable call needs only padding,
 * and the same gridState instance keeps the scroll position across recompositions.
 */
@ExperimentalMaterial3Api
internal class MovieListPaddingContent(
    private val movieCache: MutableMap<String, MovieEntity>,
    private val pullToRefreshState: PullToRefreshState,
    private val stateDelegate: MutableState<ClassState>,
    private val searchJob: MutableState<Job?>,
    private val gridState: LazyGridState,
    private val navController: NavController
) {
    /**
     * Called like a function with the caller's padding, which is applied to the refresh box before
     * it fills the remaining space.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        PullToRefreshBox(
            isRefreshing = stateDelegate.value.isRefreshing,
            onRefresh = {
                loadMovieData(
                    searchJob, stateDelegate, movieCache,
                    stateDelegate.value.currentPage, isLoadMode = true
                )
            },
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            state = pullToRefreshState
        ) {
            // Branch order matters here. An error hides any results already loaded, and the
            // full-screen indicator shows only when results are empty, so loading further pages
            // keeps the grid visible.
            when {
                stateDelegate.value.isError -> {
                    ErrorState(onRetry = { loadMovieData(searchJob, stateDelegate, movieCache, stateDelegate.value.currentPage) })
                }

                stateDelegate.value.isLoading && stateDelegate.value.results.isEmpty() -> LoadingIndicator()

                else -> Column(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The heading shows how many results are loaded; for example, 42 loaded movies
                    // display 42 inside the parentheses.
                    Text(
                        text = "搜索结果（${stateDelegate.value.results.size}）",
                        modifier = Modifier
                            .padding(vertical = 8.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // With three fixed columns, each cell's width is the available width minus two
                    // 12 dp gaps, divided by three.
                    val gridCells = GridCells.Fixed(3)
                    LazyVerticalGrid(
                        columns = gridCells,
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(bottom = 80.dp), // 为底部留出空间
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // results is read once here so that the key lambda and the item content
                        // index into the same list.
                        val results = stateDelegate.value.results
                        items(
                            results.size,
                            key = { index -> val item = results[index]; "${item.id}_${item.updateTime}" },
                            contentType = { null }
                        ) { index ->
                            val item = results[index]
                            // aspectRatio 0.6 makes each card's height its width divided by 0.6; a
                            // 100 dp wide card is about 167 dp tall.
                            MovieCard(
                                item,
                                Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(0.6f)
                                    .clickable(onClick = remember(item, navController) {
                                        // remember, keyed on item and navController, keeps one
                                        // click action per card until either of them changes.
                                        MovieClickAction(item, navController)
                                    })
                            )
                        }
                        // The footer is appended after the last movie card, so it appears only
                        // once the user scrolls to the end.
                        item {
                            MovieListFooterItem(movieCache, stateDelegate, searchJob)
                        }

                    }
                }
            }
        }
    }
}

/**
 * The loading footer is drawn only while hasMore is true. It receives isLoading and isError, and
 * its action requests currentPage again through the same cache, state and job holders the grid
 * uses.
 */
@Composable
fun MovieListFooterItem(movieCache: MutableMap<String, MovieEntity>, state: MutableState<ClassState>, searchJob: MutableState<Job?>) {
    if (state.value.hasMore) LoadingFooter(state.value.isLoading, state.value.isError) {
        loadMovieData(searchJob, state, movieCache, state.value.currentPage)
    }
}
