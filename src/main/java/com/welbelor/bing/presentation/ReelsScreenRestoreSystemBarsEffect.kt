/*
 * A Unit-keyed disposable effect that does nothing on entry. On leaving composition it undoes
 * immersive setup: content fits system bars again and orientation is unlocked.
 */
package com.welbelor.bing.presentation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

@Composable
internal fun ReelsScreenRestoreSystemBarsEffect(window: Window, activity: Activity) =
    DisposableEffect(Unit) {
        onDispose {
            WindowCompat.setDecorFitsSystemWindows(window, true)
            // Status and navigation bars are shown again, so bars hidden while the screen was
            // active do not stay hidden afterwards.
            WindowCompat.getInsetsController(window, window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
