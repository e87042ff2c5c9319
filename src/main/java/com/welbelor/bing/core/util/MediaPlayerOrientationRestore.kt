/*
 * A Compose disposal result that lets content fit inside the system bars again and drops any
 * forced screen orientation once it is disposed.
 */
package com.welbelor.bing.core.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat

class MediaPlayerOrientationRestore(val window: Window, val activity: Activity) : DisposableEffectResult {
    override fun dispose() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Unspecified hands the orientation choice back to the system.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
