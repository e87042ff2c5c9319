/*
 * Draws two top bar buttons: close calls onDismiss, and refresh calls discoverDevices with the
 * shared device list, scope, scan flag, status text and scanner. Because enabled reads
 * isScanning.value during composition, any change to that flag recomposes the refresh button with
 * its new enabled state.
 */
package com.welbelor.bing.cast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

private class NetworkDiscoveryTopBarActions(
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
    private val deviceScanner: DeviceScanner,
    private val devices: SnapshotStateList<NetworkDevice>,
    private val isScanning: MutableState<Boolean>,
    private val discoveryStatus: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = null)
        }

        // Rescan is disabled while a scan is already running
        IconButton(
            onClick = {
                discoverDevices(
                    devices,
                    this.scope,
                    isScanning,
                    discoveryStatus,
                    deviceScanner
                )
            },
            enabled = !isScanning.value
        ) {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
    }
}
