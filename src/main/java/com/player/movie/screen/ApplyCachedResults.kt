package com.player.movie.screen

import androidx.compose.runtime.MutableState

import com.player.movie.entity.MovieEntity

/**
 * Page becomes 2, so the next load-more asks for page 2.
 */
fun applyCachedResults(cachedResults: List<MovieEntity>, state: MutableState<ClassState>) {
    state.value = state.value.copy(
        results = cachedResults,
        isLoading = false,
        currentPage = 2,
        hasMore = true,
        isRefreshing = false
    )
}
