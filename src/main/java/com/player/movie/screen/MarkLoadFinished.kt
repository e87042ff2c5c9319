package com.player.movie.screen

import androidx.compose.runtime.MutableState

/**
 * Ends a failed load (an error status or a thrown request): results and page are kept; only the
 * status flags change, and isError shows the retry.
 */
fun markLoadFinished(state: MutableState<ClassState>) {
    state.value = state.value.copy(
        isLoading = false,
        isError = true,
        isRefreshing = false
    )
}
