/*
 * A Unit-keyed disposable effect that does nothing on entry. When it leaves composition, the
 * window fits system bars again and orientation returns to unspecified.
 */
package com.welbelor.bing.presentation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.view.WindowCompat

@Composable
internal fun ReelsScreenRestoreOrientationEffect(window: Window, activity: Activity) =
    DisposableEffect(Unit) {
        onDispose {
            WindowCompat.setDecorFitsSystemWindows(window, true)
            // 恢复屏幕方向（自动）
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
