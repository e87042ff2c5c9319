/*
 * Holds update-check and APK download constants; SILENT_CHECK_INTERVAL is 12 × 60 × 60 × 1000 =
 * 43,200,000 ms, twelve hours.
 */
package com.player.movie.screen

object UpdateConfig {
    /** 版本检查接口地址 */
    const val VERSION_CHECK_URL = "https://app.example/service/apk"
    /** APK 下载目录名 */
    const val APK_DOWNLOAD_DIR = "updates"
    /** APK 文件名模板 */
    const val APK_FILENAME = "app_update_v%s.apk"
    /** 下载缓冲区大小（字节） */
    const val BUFFER_SIZE = 8192
    /** 静默检查最小间隔（毫秒） */
    const val SILENT_CHECK_INTERVAL = 12 * 60 * 60 * 1000L
}
