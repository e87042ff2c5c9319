/*
 * Declares the three video display modes as one shared enum type.
 */
package com.welbelor.bing.core.util

/**
 * 视频显示模式统一定义
 */
enum class VideoDisplayMode {
    FIT_CENTER,
    FILL,
    FIT
}
