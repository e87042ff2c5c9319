/*
 * On a successful stop, this returns castState to IDLE and clears castingDevice; on failure both
 * stay unchanged. The message is shown either way.
 */
package com.welbelor.bing.cast

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

private suspend fun showStopResult(
    success: Boolean,
    snackbarHostState: SnackbarHostState,
    message: String,
    castState: MutableState<CastState>,
    castingDevice: MutableState<NetworkDevice?>
) {
    if (success) {
        castState.value = CastState.IDLE
        castingDevice.value = null
    }
    snackbarHostState.showSnackbar(message)
}
