package com.player.movie.screen

import androidx.compose.runtime.MutableState

/**
 * Results and page are kept; only the status flags change.
 */
fun markLoadFinished(state: MutableState<ClassState>) {
    state.value = state.value.copy(
        isLoading = false,
        isError = true,
        isRefreshing = false
    )
}
