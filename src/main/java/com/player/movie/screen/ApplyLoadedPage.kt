package com.player.movie.screen

import androidx.compose.runtime.MutableState

import com.player.movie.entity.MovieEntity

fun applyLoadedPage(newData: List<MovieEntity>, page: Int, state: MutableState<ClassState>) {
    println("错误=21=${newData.size}")
    // Page 1 replaces results, a refresh prepends, others append. Only 20 or more items advance
    // the page: 20 on page 3 gives 4.
    state.value = state.value.copy(
        results = if (page == 1) newData else if (state.value.isRefreshing) newData + state.value.results else state.value.results + newData,
        isLoading = false,
        isError = false,
        page = if (newData.size >= 20) page + 1 else page,
        canPaginate = newData.size >= 20,
        isRefreshing = false
    )
    println("错误=31=${state.value.toString()}")
}
