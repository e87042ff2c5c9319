/*
 * Immutable screen state for a classify listing. It pairs loaded movies and search history with
 * loading, error and refresh flags, and with page-based paging that starts at page 1.
 */
package com.player.movie.screen

import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieSearchHistoryEntity

data class ClassState(
    val classify:String="",
    val results: List<MovieEntity> = emptyList(),
    val history: List<MovieSearchHistoryEntity> = emptyList(),
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = true,
    val isRefreshing: Boolean = false,
)
