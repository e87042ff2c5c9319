/*
 * Wraps SnackbarHost as a callable composable, so snackbars posted to the shared state appear in
 * this slot.
 */
package com.welbelor.bing.cast

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

private class NetworkDiscoverySnackbarHost(private val snackbarHostState: SnackbarHostState) {
    @Composable
    operator fun invoke() {
        SnackbarHost(hostState = snackbarHostState)
    }
}
