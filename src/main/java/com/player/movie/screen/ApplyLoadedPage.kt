/*
 * Merges one fetched page of movies into the shared screen state, then advances the page and
 * decides whether more pages remain.
 */
package com.player.movie.screen

import androidx.compose.runtime.MutableState

import com.player.movie.entity.MovieEntity

/**
 * Example: page 3 with 15 items, not refreshing, appends them, sets currentPage to 4 and keeps
 * hasMore true.
 */
fun applyLoadedPage(newData: List<MovieEntity>, page: Int, state: MutableState<ClassState>) {
    println("错误=21=${newData.size}")
    // Page 1 replaces results, a refresh prepends, others append. Fewer than 15 items end paging.
    state.value = state.value.copy(
        results = if (page == 1) newData else if (state.value.isRefreshing) newData + state.value.results else state.value.results + newData,
        isLoading = false,
        isError = false,
        currentPage = page + 1,
        hasMore = newData.size >= 15,
        isRefreshing = false
    )
    println("错误=31=${state.value.toString()}")
}
