/*
 * Packages one cast request as a no-argument callback. The URL, device, state holders and manager
 * are captured when it is built and passed to castToDevice each time it is invoked.
 */
package com.welbelor.bing.cast

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class CastToDeviceAction(
    private val mediaUrl: String,
    private val device: NetworkDevice,
    private val scope: CoroutineScope,
    private val castingDevice: MutableState<NetworkDevice?>,
    private val castState: MutableState<CastState>,
    private val castingManager: CastingManager,
    private val snackbarHostState: SnackbarHostState
) : Function0<Unit> {
    override fun invoke() {
        // castToDevice takes mediaUrl and device last, which is not the order this constructor
        // uses.
        castToDevice(
            scope,
            castingDevice,
            castState,
            castingManager,
            snackbarHostState,
            mediaUrl,
            device
        )
    }
}
