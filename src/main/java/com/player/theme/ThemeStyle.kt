package com.player.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier

// 样式规范
object ThemeStyle {
    // 容器样式
    val boxDecoration = Modifier
        .fillMaxWidth()
        .background(
            color = ThemeColor.colorWhite, // 容器背景色
            shape = RoundedCornerShape(ThemeSize.middleRadius) // 容器圆角
        )
        .padding(ThemeSize.containerPadding) // 容器内边距

}
