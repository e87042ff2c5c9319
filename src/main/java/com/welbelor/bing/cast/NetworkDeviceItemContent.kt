/*
 * Draws one row of a lazy device list from its index. It reads the NetworkDevice at that index,
 * checks its uuid against castingDevice, and gives NetworkDeviceItem a CastToDeviceAction as the
 * click callback.
 */
package com.welbelor.bing.cast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

private class NetworkDeviceItemContent(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val castingManager: CastingManager,
    private val mediaUrl: String,
    private val castingDevice: MutableState<NetworkDevice?>,
    private val castState: MutableState<CastState>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a NetworkDevice, or this cast throws.
        val device = items[index] as NetworkDevice
        // A device is current when it matches the one being cast to
        val isCurrentDevice = castingDevice.value?.uuid == device.uuid
        NetworkDeviceItem(
            device = device,
            isCurrentDevice = isCurrentDevice,
            onCastClick = remember(coroutineScope, castingManager, mediaUrl, device) {
                CastToDeviceAction(
                    mediaUrl,
                    device,
                    coroutineScope,
                    castingDevice,
                    castState,
                    castingManager,
                    snackbarHostState
                )
            }
        )
    }
}
