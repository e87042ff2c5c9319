/*
 * Shows a fixed-size ad slot in Compose by loading a URL into a WebView, with a spinner in the
 * same box until loading ends. Two remembered flags track the outcome. A finished page reports
 * success unless a failure was already seen, while a load error or any console error marks failure
 * and removes the WebView from the box. A WebView extension applies the settings before the
 * clients are attached. The other composables place banners in a column, at the top of a screen,
 * or at the bottom of a full-size box, taking their dimensions from AdSize.
 */
package com.welbelor.bing.presentation.components

import android.content.Context
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun FixedAdBanner(
    adUrl: String,
    width: Dp = 320.dp,
    height: Dp = 50.dp,
    onAdLoaded: () -> Unit = {},
    onAdFailed: (String) -> Unit = {},
    modifier: Modifier
) {
    val context = LocalContext.current
    // Both flags live in composition state, so the WebView callbacks can write them and trigger
    // recomposition of the spinner and the error branch.
    var isLoading by remember { mutableStateOf(true) }
    var hasError by remember { mutableStateOf(false) }

    // 使用remember优化Modifier的计算
    val modifier = remember(width, height) {
        modifier.size(width, height)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The spinner and the WebView are both centred in the box, so the spinner shows alongside
        // the page until a callback clears isLoading.
        if (isLoading) {
            CircularProgressIndicator(
                color = Color.Gray,
                strokeWidth = 2.dp
            )
        }

        // Once hasError is set the web view leaves composition, and the slot then stays empty: the
        // failed page still finishing later reports no success.
        if (!hasError) {
            // The same sized modifier goes to both the box and the view, so the WebView takes the
            // banner's full width and height.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // The settings are applied before the clients are set and before update
                        // loads any URL.
                        setupWebView(context)

                        // 设置WebViewClient来处理页面加载状态
                        webViewClient = object : WebViewClient() {
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                if (hasError) return
                                isLoading = false
                                hasError = false
                                onAdLoaded()
                            }

                            // Only this error callback and console errors end in failure; other
                            // WebView error callbacks are not overridden here. For example, code
                            // -2 with a null description is reported as "Error -2: Unknown error".
                            override fun onReceivedError(
                                view: WebView?,
                                errorCode: Int,
                                description: String?,
                                failingUrl: String?
                            ) {
                                super.onReceivedError(view, errorCode, description, failingUrl)
                                isLoading = false
                                hasError = true
                                onAdFailed("Error $errorCode: ${description ?: "Unknown error"}")
                            }
                        }

                        // 设置WebChromeClient来处理控制台消息等
                        webChromeClient = object : WebChromeClient() {
                            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                                // Only ERROR-level messages count, so warnings and logs from the
                                // ad page leave the state alone.
                                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                                    isLoading = false
                                    hasError = true
                                    onAdFailed("Console error: ${consoleMessage.message()}")
                                }
                                // Returning true marks every console message as handled, including
                                // those that are not errors.
                                return true
                            }
                        }
                    }
                },
                modifier = modifier,
                update = { webView ->
                    webView.loadUrl(adUrl)
                }
            )
        }
    }

    DisposableEffect(Unit) {
        onDispose {
        }
    }
}

private fun WebView.setupWebView(context: Context) {
    // Inside this apply, names that WebSettings lacks resolve to the outer WebView, so the
    // scrollbar properties and setBackgroundColor act on the view itself.
    settings.apply {
        // JavaScript and DOM storage are switched on for the ad page's scripts, while mixed
        // content and file URL access stay off.
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true

        // 设置内容视口
        useWideViewPort = false
        loadWithOverviewMode = false

        // 禁用缩放
        builtInZoomControls = false
        displayZoomControls = false
        setSupportZoom(false)

        // 缓存设置
        cacheMode = WebSettings.LOAD_DEFAULT

        // 混合内容模式
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // 允许内容访问
        allowContentAccess = true
        allowFileAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false

        // 设置布局算法
        useWideViewPort = false
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        // 禁用滚动条
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        scrollBarStyle = WebView.SCROLLBARS_INSIDE_INSET

        // 设置背景色
        setBackgroundColor(android.graphics.Color.TRANSPARENT) // 透明背景
    }

    // 额外设置
    settings.loadWithOverviewMode = false
    settings.useWideViewPort = false
}

// 预定义的广告样式
@Composable
fun BannerAdExample() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

            // ColumnScope supplies align here, centring this banner across the column. The second
            // banner keeps the column's start alignment.
            val bannerSize = AdSize.BANNER
            FixedAdBanner(
                adUrl = "https://adhost.example/banner_320x50.html",
                width = bannerSize.width,
                height = bannerSize.height,
                onAdLoaded = { println("横幅广告加载成功") },
                onAdFailed = { error -> println("广告加载失败: $error") },
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 16.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))

            FixedAdBanner(
                adUrl = "https://adhost.example/banner_320x300.html",
                width = AdSize.MEDIUM_RECTANGLE.width,
                height = AdSize.MEDIUM_RECTANGLE.height,
                modifier = Modifier.padding(bottom = 16.dp)
            )


    }
}

// 在其他界面中使用固定广告
@Composable
fun TopBannerAd() {

            FixedAdBanner(
                adUrl = "https://adhost.example/banner_320x50.html",
                width = AdSize.BANNER.width,
                height = AdSize.BANNER.height,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.LightGray)
                    .padding(8.dp)
            )
        }

@Composable
fun BottomBannerAd() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {


            FixedAdBanner(
                adUrl = "https://adhost.example/banner_320x50.html",
                width = AdSize.BANNER.width,
                height = AdSize.BANNER.height,
                modifier = Modifier.align(Alignment
                    .BottomCenter)
                    .padding(bottom = 16.dp)
            )
    }
}
