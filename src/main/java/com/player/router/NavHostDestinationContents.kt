/*
 * Holds the composable bodies that navigation destinations render. Each lambda runs inside
 * AnimatedContentScope and receives the back-stack entry, which neither lambda reads.
 */
package com.player.router

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.player.movie.screen.AutoUpdaterScreen

internal object NavHostDestinationContents {
    // 空白页面
    val emptyContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {}

    // 自动更新页面
    val autoUpdaterContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AutoUpdaterScreen()
    }
}
