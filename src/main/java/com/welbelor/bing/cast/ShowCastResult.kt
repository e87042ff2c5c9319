/*
 * Sets castState to PLAYING or ERROR from success before showing message, since showSnackbar
 * suspends until the snackbar goes away.
 */
package com.welbelor.bing.cast

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showCastResult(
    success: Boolean,
    snackbarHostState: SnackbarHostState,
    message: String,
    castState: MutableState<CastState>
) {
    if (success) {
        castState.value = CastState.PLAYING
    } else {
        castState.value = CastState.ERROR
    }
    snackbarHostState.showSnackbar(message)
}
