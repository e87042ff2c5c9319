/*
 * A Compose disposal result that undoes full-screen playback setup: content fits within the system
 * bars again, the system bars are shown, and the orientation is no longer forced.
 */
package com.welbelor.bing.core.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class MediaPlayerWindowRestore(
    val window: Window,
    val activity: Activity
) : DisposableEffectResult {
    override fun dispose() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // The systemBars type covers the status and navigation bars, so both are shown in one
        // call.
        WindowCompat.getInsetsController(window, window.decorView)
            .show(WindowInsetsCompat.Type.systemBars())
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
