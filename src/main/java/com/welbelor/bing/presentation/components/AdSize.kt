/*
 * Standard ad slot sizes, each with a fixed width and height in dp; for example, BANNER is 320 by
 * 50.
 */
package com.welbelor.bing.presentation.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class AdSize(val width: Dp, val height: Dp) {
    BANNER(320.dp, 50.dp),
    MEDIUM_RECTANGLE(300.dp, 250.dp),
    LARGE_BANNER(320.dp, 100.dp),
    LEADERBOARD(728.dp, 90.dp),
    HALF_PAGE(300.dp, 600.dp)
}
