/*
 * Holds one shared composable lambda that draws a play-arrow icon labelled for expanding all
 * episodes, so callers reuse the same instance.
 */
package com.welbelor.bing.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// region 组件定义

internal object EpisodeEntrySingletons {
    internal val expandIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "展开全部分集")
        }
}
