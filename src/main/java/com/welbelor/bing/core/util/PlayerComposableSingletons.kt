/*
 * Keeps player composable lambdas in an object, so each is created once and reused. One draws a
 * white 24 dp cast icon. The other draws a slider track 2 dp high with a light gray active part
 * and a fully transparent inactive part.
 */
package com.welbelor.bing.core.util

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * progressTrack takes a SliderState, matching SliderDefaults.Track. Its zero-alpha inactive color
 * means only the part of the track up to the thumb is visible.
 */
object PlayerComposableSingletons {
    // 投屏图标
    internal val castIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cast,
            contentDescription = "投屏",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    // 进度条
    @OptIn(ExperimentalMaterial3Api::class)
    internal val progressTrack: @Composable (sliderState: SliderState) -> Unit = { sliderState ->
        SliderDefaults.Track(
            sliderState = sliderState,
            modifier = Modifier.height(2.dp),
            colors = SliderDefaults.colors().copy(
                activeTrackColor = Color.LightGray,
                inactiveTrackColor = Color.White.copy(alpha = 0f)
            )
        )
    }
}
