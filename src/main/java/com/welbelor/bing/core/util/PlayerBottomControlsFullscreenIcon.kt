/*
 * Draws the icon for the player's full-screen button, picking the glyph and its description from a
 * flag fixed when the object is built.
 */
package com.welbelor.bing.core.util

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class PlayerBottomControlsFullscreenIcon(val isFullscreen: Boolean) {
    @Composable
    operator fun invoke() {
        // Full screen gets the exit glyph, otherwise the enter glyph; isFullscreen is a val, so a
        // new instance is needed to switch it.
        Icon(
            imageVector = if (isFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
            contentDescription = if (isFullscreen) "退出全屏" else "全屏",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }
}
