/*
 * An immutable snapshot of a paged reel list. It holds the loaded results with their loading,
 * refresh, error and paging flags; page starts at 1 and currentPage at 0.
 */
package com.welbelor.bing.domain.model

data class ReelState(
    val classify: String = "",
    val results: List<Reels> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val currentPage: Int = 0,
    val hasMore: Boolean = true,
    val isError: Boolean = false,
    val isLoadingMore: Boolean = false,
    val page: Int = 1
)
