package com.player.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

// UI尺寸规范
val Shapes = Shapes(
    small = RoundedCornerShape(4.dp), // 小组件圆角
    medium = RoundedCornerShape(4.dp), // 中等组件圆角
    large = RoundedCornerShape(0.dp) // 大组件圆角
)
