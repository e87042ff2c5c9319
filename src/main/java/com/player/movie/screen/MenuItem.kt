package com.player.movie.screen

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Describes a navigation menu entry: its label, destination route and icon.
 */
data class MenuItem(
    val title: String,
    val route: String,
    val icon: ImageVector
)
