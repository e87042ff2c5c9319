package com.player.movie.screen

import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieSearchHistoryEntity

/**
 * 搜索状态
 */
data class SearchState(
    val keyword: String = "",
    val results: List<MovieEntity> = emptyList(),
    val history: List<MovieSearchHistoryEntity> = emptyList(),
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val errorMsg: String = "",
)
