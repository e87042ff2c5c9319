/*
 * Holds fixed ad page URLs and maps each AdSize to one of them; several sizes share a URL.
 */
package com.welbelor.bing.presentation.components

// 广告配置类
object AdProviders {
    // Google AdMob 横幅广告URL（320x50）
    const val GOOGLE_ADMOB_BANNER = "https://ads.example/banner_320x50.html"

    // Facebook Audience Network 横幅广告URL（320x50）
    const val FACEBOOK_BANNER = "https://ads.example/banner_320x50.html"

    // Google Ad Manager 中等矩形广告URL（320x300）
    const val GOOGLE_AD_MANAGER_MEDIUM_RECT = "https://ads.example/banner_320x300.html"

    // 测试用广告URL
    fun testAdUrl(size: AdSize) = when (size) {
        AdSize.BANNER -> GOOGLE_ADMOB_BANNER
        // Large banner and leaderboard have no URL of their own and use the medium-rectangle page.
        AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.LEADERBOARD -> GOOGLE_AD_MANAGER_MEDIUM_RECT
        AdSize.HALF_PAGE -> GOOGLE_AD_MANAGER_MEDIUM_RECT
    }
}
