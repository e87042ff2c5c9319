package com.player.movie.screen

import androidx.compose.runtime.MutableState

import com.player.movie.entity.MovieEntity

/**
 * Page stays 1, so a later page-1 load replaces these cached results.
 */
fun applyCachedResults(cachedResults: List<MovieEntity>, state: MutableState<ClassState>) {
    state.value = state.value.copy(
        results = cachedResults,
        isLoading = false,
        page = 1,
        canPaginate = true,
        isRefreshing = false
    )
}
