/*
 * Holds the app's fixed colours and sizes, which screens read directly. MymovieTheme wraps content
 * in a Material theme whose light or dark palette follows the system setting and uses activeColor
 * as primary in both.
 */
package com.player.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 颜色规范
object ThemeColor {
    val colorWhite = Color(0xFFFFFFFF)
    val colorBg = Color(0xFFF4F4F4)
    val colorLighter = Color(0xFFEEEEEE)
    val activeColor = Color(0xFFFF6600)
    val disableColor = Color(0xFFBBBBBB)
    val normalColor = Color(0xFF333333)
    /**
     * The same orange as activeColor, used for the selected episode card.
     */
    val selectedColor = Color(0xFFFF6600)
    val subTitle = Color(0xFF999999)
    /**
     * Zero alpha, so fully see-through.
     */
    val transparent = Color(0x00000000)
}

// 尺寸规范
object ThemeSize {
    val middleRadius = 10.dp
    val containerPadding = 12.dp
    val smallMargin = 8.dp
    val miniMargin = 4.dp
    val bigIcon = 40.dp
    val middleIcon = 24.dp
    val middleAvater = 50.dp
    val movieHeight = 150.dp
    val movieWidth = 100.dp
    val swiperHeight = 180.dp
    val lineWidth = 1.dp
    val normalFontSize = 14.sp
    val smallFontSize = 12.sp
    val bigFontSize = 18.sp
}

@Composable
fun MymovieTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colors = if (darkTheme) darkColors(primary = ThemeColor.activeColor) else lightColors(primary = ThemeColor.activeColor),
        typography = typography,
        shapes = Shapes,
        content = content
    )
}
