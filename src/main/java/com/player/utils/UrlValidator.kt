package com.player.utils

object UrlValidator {
    /**
     * 将输入链接清理为标准格式。
     * @param inputUrl 用户输入的链接。
     * @param defaultDomain 默认的域名前缀。
     * @param forceHttps 是否强制使用 HTTPS（默认为 false）。
     * @return 清理后的标准 URL。
     * @throws IllegalArgumentException 如果输入格式无效。
     */
    fun sanitizeUrl(
        inputUrl: String,
        defaultDomain: String = "https://video.example",
        forceHttps: Boolean = false
    ): String {
        // 默认协议：forceHttps 为 true 则强制 HTTPS，否则 HTTP
        val defaultScheme = if (forceHttps) "https" else "http"

        // 1. 处理协议缺失（如 "example.com"）
        var sanitizedUrl = when {
            // 已有完整协议（http:// 或 https://）
            inputUrl.matches(Regex("^(?i)https?://.+")) -> inputUrl
            // 缺失协议但包含域名（如 "example.com"）
            inputUrl.matches(Regex("^[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+(/.*)?$")) -> "$defaultScheme://${inputUrl.removePrefix("://")}"
            // 缺失协议和域名（如 "/path" 或 "path"）
            else -> {
                val path = inputUrl.removePrefix("/")
                val pathWithSlash = if (path.isNotEmpty() && !path.startsWith("/")) "/$path" else path
                "${defaultDomain.removeSuffix("/")}$pathWithSlash"
            }
        }

        // 2. 校验 URL 格式
        validateUrlFormat(sanitizedUrl)

        return sanitizedUrl
    }

    private fun validateUrlFormat(url: String) {
        // 强制使用 HTTP 或 HTTPS 协议
        val pattern = Regex("^(?i)https?://([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+(:\\d+)?(/[^/]*)*$")

        if (!pattern.matches(url)) {
            throw IllegalArgumentException(Unit.toString())
        }
    }

}
