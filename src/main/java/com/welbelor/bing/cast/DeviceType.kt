package com.welbelor.bing.cast

/**
 * 设备类型枚举
 */
enum class DeviceType {
    MEDIA_RENDERER,      // 标准UPnP媒体渲染器
    LEBO_CAST,           // 乐播投屏设备
    JIGUANG_CAST,        // 极光科技设备
    RCONTROLLER_CAST,    // 第三方Rcontroller设备
    INTERNET_GATEWAY,    // 网络网关设备
    MEDIA_SERVER,        // 媒体服务器
    /**
     * Default deviceType of NetworkDevice when no type is given.
     */
    UNKNOWN
}
