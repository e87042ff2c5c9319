/*
 * Keeps the playback state for a Compose UI around a lazily built ExoPlayer, and works out what
 * kind of stream a URL serves before handing it to the player. loadMedia records the URL and
 * launches prepareMediaSource, which resolves the real URL and MIME type on the IO dispatcher
 * through getMediaInfoWithCache and then builds the matching HLS, SmoothStreaming, DASH, RTSP or
 * progressive MediaSource. Resolution tries a 64-entry LRU cache first, then URL checks, then HTTP
 * probing. The probes use OkHttp clients with a cookie jar, a random browser User-Agent and a
 * custom SSL socket factory. When a response is HTML, the page is fetched again, parsed for a
 * video, iframe or media link, and that link is probed. sniffMediaUrl and getRealMediaUrl run the
 * same resolution without starting playback, for callers that only need the final URL.
 */
package com.welbelor.bing.core.util

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.OptIn
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceInputStream
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import com.welbelor.bing.domain.model.Episode
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

class PlayerViewModel(context: Context) : ViewModel() {
    /**
     * Only this application context is passed to prepareMediaSource and getRealMediaUrl; the lazy
     * player builder below uses the constructor's context parameter instead, which the lazy block
     * captures.
     */
    private val appContext: Context = context.applicationContext

    // 状态管理
    private val _playbackState = mutableStateOf(Player.STATE_IDLE)
    /**
     * Each public State is a read-only view of the mutable field above it, so only this class
     * writes playback state and the UI only reads it.
     */
    val playbackState: State<Int> = _playbackState
    private val _isBuffering = mutableStateOf(false)
    val isBuffering: State<Boolean> = _isBuffering
    private val _isPlaying = mutableStateOf(false)
    val isPlaying: State<Boolean> = _isPlaying
    private val _currentPosition = mutableStateOf(0L)
    val currentPosition: State<Long> = _currentPosition
    private val _duration = mutableStateOf(0L)
    val duration: State<Long> = _duration
    private val _videoSize = mutableStateOf(VideoSize.UNKNOWN) // 视频尺寸状态
    val videoSize: State<VideoSize> = _videoSize
    private val _displayMode = mutableStateOf(VideoDisplayMode.FIT_CENTER) // 视频比例
    val displayMode: State<VideoDisplayMode> = _displayMode
    /**
     * Starts as the URL given to loadMedia and is overwritten with the resolved URL once
     * createAdaptiveMediaSource has run.
     */
    private val _currentUrl = mutableStateOf("")
    val currentUrl: State<String> = _currentUrl
    /**
     * Holds mimeType.toString(), so an undetected type shows up here as the text "null" rather
     * than as an empty string.
     */
    private val _currentUrlMetaType = mutableStateOf("")
    val currentUrlMetaType: State<String> = _currentUrlMetaType

    // 播放器实例
    val exoPlayer: ExoPlayer by lazy {
        // Built on the first read of exoPlayer, which loadMedia, every control method and
        // onCleared trigger; the listener copies player events into the Compose states.
        ExoPlayer.Builder(context).build().apply {
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    _playbackState.value = state
                    // Buffering is derived only from the state, so any move away from
                    // STATE_BUFFERING clears the flag.
                    _isBuffering.value = state == Player.STATE_BUFFERING
                    if (state == Player.STATE_READY) {
                        // Duration is captured only on READY; for a live or unknown stream
                        // ExoPlayer reports C.TIME_UNSET, a negative value, which seekTo checks
                        // for.
                        _duration.value = this@apply.duration
                    }
                }

                override fun onVideoSizeChanged(size: VideoSize) {
                    _videoSize.value = size
                }
            })
        }
    }

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.Main)
    private val playerListener = object : Player.Listener {}
    // 当前的媒体源加载任务，新的加载会取消它
    private var mediaSourceJob: Job? = null

    // 网络缓存
    private val networkExecutor = Executors.newSingleThreadExecutor()

    /**
     * Maps a cache key to an Episode that holds the resolved URL and MIME type. With accessOrder =
     * true, every get moves the entry to the tail, so a get also modifies the map; for that reason
     * both reads and writes go through the synchronized helpers below, because probing runs on IO
     * and Default threads.
     */
    private val mimeCache = object : LinkedHashMap<String, Episode>(
        /*capacity = */64, // 初始容量建议设为内存中常驻的热点数据量
        /*loadFactor = */0.75f, // 默认负载因子
        /*accessOrder = */true // 关键：true 开启 LRU 模式，get 操作会将元素移到队尾
    ) {

        // Runs after each insert: when the 65th distinct key is added, size becomes 65, the least
        // recently accessed entry is dropped, and the map returns to 64 entries.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Episode>?): Boolean {
            // 当大小超过 64 时，自动移除头部元素（即最久没被访问的元素）
            return size > 64
        }
    }

    /**
     * The interceptors pick one entry at random for every request, so two requests of the same
     * probe can carry different User-Agent strings.
     */
    private val userAgentPool = listOf(
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Safari/537.36",
        "Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1",
        "Mozilla/5.0 (Linux; Android 13; SM-G998B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/123.0.0.0 Mobile Safari/537.36"
    )

    /**
     * isPlaying is set to true before anything is resolved, so the UI shows playing while
     * detection is still running.
     */
    fun loadMedia(url: String) {
        _currentUrl.value = url
        _isPlaying.value = true
        // run makes the player the receiver of the ExoPlayer extension prepareMediaSource.
        exoPlayer.run {
            scope.launch {
                prepareMediaSource(url, appContext)
            }
            // This prepare acts on whatever source the player already holds; the new source is
            // set, and the player prepared again, only when the launched resolution finishes.
            prepare()
            playWhenReady = true // 自动播放
        }
    }

    /**
     * isPlaying is read back from playWhenReady, so it reflects the requested play flag, not
     * whether frames are actually rendering.
     */
    fun togglePlayPause() {
        exoPlayer.playWhenReady = !exoPlayer.playWhenReady
        _isPlaying.value = exoPlayer.playWhenReady
    }

    /**
     * With a duration of 60000, a request for 75000 seeks to 60000 and -500 seeks to 0. Before the
     * first READY the duration state is still 0, so coerceIn(0, 0) sends any seek to 0.
     */
    fun seekTo(position: Long) {
        val duration = this.duration.value
        // A live stream's duration is unset (negative), so only the lower bound applies then.
        exoPlayer.seekTo(if (duration < 0) position.coerceAtLeast(0) else position.coerceIn(0, duration))
    }

    // 同步播放进度到 currentPosition
    fun updatePosition() {
        // The player does not push its position into this state; the UI has to call this method
        // periodically to refresh currentPosition.
        _currentPosition.value = exoPlayer.currentPosition
    }

    fun play() {
        exoPlayer.playWhenReady = true
        _isPlaying.value = true
    }

    fun pause() {
        exoPlayer.playWhenReady = false
        _isPlaying.value = false
    }

    /**
     * exoPlayer is lazy, so if the player was never used, reading it here builds a player just to
     * release it.
     */
    override fun onCleared() {
        super.onCleared()
        exoPlayer.release()
    }

    /**
     * Declared as an ExoPlayer extension so that setMediaSource, prepare and playWhenReady inside
     * the coroutine act on the receiver player.
     */
    fun ExoPlayer.prepareMediaSource(url: String, context: Context) {
        val rawUri = Uri.parse(url)

        // ✅ 在这里创建一次
        val dataSourceFactory = DefaultDataSource.Factory(context)

        // Each call builds a new scope with its own Job, so the launched work is not bound to
        // viewModelScope and can only be stopped through mediaSourceJob.
        val scope = CoroutineScope(Dispatchers.Main + Job())
        // Cancelling the previous load matters because withContext checks for cancellation when it
        // returns. An earlier, slower resolution therefore cannot reach setMediaSource after a
        // newer URL has been requested.
        mediaSourceJob?.cancel()
        mediaSourceJob = scope.launch {
            try {
                // Cache lookup, HTTP probing and HTML parsing all run on the IO dispatcher; they
                // can block for several network round trips.
                val mediaSource = withContext(Dispatchers.IO) {
                    createAdaptiveMediaSource(context, rawUri, dataSourceFactory)
                }
                // Player calls are switched back to the main dispatcher, the thread the player is
                // built and used from in this class.
                withContext(Dispatchers.Main) {
                    setMediaSource(mediaSource)
                    prepare()
                    playWhenReady = true
                }
            } catch (e: IOException) {
                Log.e("Player", "网络/文件异常", e)
            } catch (e: CancellationException) {
                Log.w("Player", "")
            }
        }
    }

    /**
     * The lock is the ViewModel instance, the same one updateCache uses, so a read cannot run
     * during a write.
     */
    @Synchronized
    private fun getCachedMime(cacheKey: String): Episode? = mimeCache[cacheKey]

    /**
     * Failed detection is stored as empty strings; readers treat an empty newUrl as "use the
     * original URI".
     */
    @Synchronized
    private fun updateCache(cacheKey: String, mime: String, newUrl: String) {
        mimeCache[cacheKey] = Episode(
            url = cacheKey,
            newUrl = newUrl,
            mime = mime
        )
    }

    /**
     * The resolved URL and MIME type pick the media source. For example, "application/dash+xml"
     * gives a DashMediaSource over the cookie-aware factory, while null or "video/mp4" fall to the
     * progressive branch with the plain factory. The state writes at the start happen on the IO
     * dispatcher that called this method.
     */
    private suspend fun createAdaptiveMediaSource(
        context: Context,
        uri: Uri,
        dataSourceFactory: DataSource.Factory,
    ): MediaSource {
        // ✅ 获取缓存（已在IO线程）来自于 getMediaInfoWithCache()
        val (realuri, mimeType) = getMediaInfoWithCache(context, uri)
        _currentUrlMetaType.value = mimeType.toString()
        _currentUrl.value = realuri.toString()

        // The cookie-aware factory is keyed to the requested URL, not the resolved one, so every
        // segment request sends the requested URL as its Referer.
        val targetUri = uri.toString()
        // ✅ 获取带 Cookie 的数据源工厂
        val modifiedFactory = createCookieAwareDataSourceFactory(targetUri, context)

        // Only the SmoothStreaming branch installs CustomRetryPolicy. The RTSP factory takes no
        // data source factory at all, so cookies and headers do not apply to RTSP.
        return when (mimeType) {
            "application/x-mpegURL" -> HlsMediaSource.Factory(modifiedFactory)
                .setAllowChunklessPreparation(true) // ✅ 允许无分片索引的直播流
                .createMediaSource(MediaItem.fromUri(realuri))

            "application/vnd.ms-sstr+xml" -> SsMediaSource.Factory(modifiedFactory)
                .setLoadErrorHandlingPolicy(CustomRetryPolicy()).createMediaSource(
                MediaItem.fromUri(realuri)
            )

            "application/dash+xml" -> DashMediaSource.Factory(modifiedFactory)
                .createMediaSource(MediaItem.fromUri(realuri))

            "application/x-rtsp" -> RtspMediaSource.Factory().setTimeoutMs(5000L) // 连接超时设置
                .createMediaSource(MediaItem.fromUri(realuri))

            else -> ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(realuri))
        }
    }

    /**
     * Changes only the delay between retries; how many attempts are made is still decided by the
     * inherited DefaultLoadErrorHandlingPolicy logic.
     */
    class CustomRetryPolicy : DefaultLoadErrorHandlingPolicy() {
        companion object {
            private const val TAG = "RetryPolicy"
            private const val INITIAL_DELAY_MS = 2000L  // 初始等待2秒
            private const val MAX_RETRY_COUNT = 3        // 最大重试次数
            private const val MULTIPLIER = 1.5f          // 延迟增长系数
        }

        /**
         * Returning C.TIME_UNSET tells the loader not to retry, so the error is passed on to the
         * player.
         */
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            // 1. 获取完整的异常信息
            val exception = loadErrorInfo.exception

            // 2. 判断是否可重试
            return if (isNetworkError(exception)) {
                // 3. 计算指数退避延迟
                val errorCount = loadErrorInfo.errorCount
                // The delay is 2000 × 1.5^errorCount: an errorCount of 1 waits 3000 ms, 2 waits
                // 4500 ms, and 3 waits 6750 ms.
                val delay = (INITIAL_DELAY_MS * Math.pow(MULTIPLIER.toDouble(), errorCount.toDouble())).toLong()

                Log.d(TAG, "Retry attempt $errorCount, delay: $delay")
                delay
            } else {
                // 4. 不可恢复错误时立即终止
                C.TIME_UNSET
            }
        }

        // 5. 网络错误判断逻辑
        private fun isNetworkError(exception: Exception): Boolean {
            // Only socket timeouts and IOExceptions whose message mentions ECONNREFUSED count as
            // retryable; HTTP status errors, although they are IOExceptions, are not retried
            // unless their message contains that text.
            return when (exception) {
                is IOException -> exception is SocketTimeoutException ||
                        exception.message?.contains("ECONNREFUSED") == true

                else -> false
            }
        }
    }

    /**
     * 静默嗅探没有预播放，后台返回值
     */
    fun sniffMediaUrl(
        originalUrl: String,
        onResult: (String) -> Unit,
    ) {
        // The result is delivered on the main dispatcher. It falls back to the original URL when
        // resolution gives null, or when getRealMediaUrl throws, including the
        // NullPointerException it raises for an unknown MIME type.
        viewModelScope.launch {

            try {
                val realUrl: Pair<String, String>? = getRealMediaUrl(originalUrl)
                onResult(realUrl?.first ?: originalUrl)
                System.out.println("CastDebug sniffMediaUrl=: $realUrl")
            } catch (e: Exception) {
                // 异常时返回原始链接
                System.out.println("CastDebug =: ${e.message}")
                onResult(originalUrl)  // 直接返回原始链接
            }
        }
    }

    /**
     * 多项Url 嗅探抓取真链，可预播放
     */
    suspend fun getRealMediaUrl(url: String): Pair<String, String>? {
        // Both attempts always run, even after a success; when the first attempt filled the cache,
        // the second is answered from it. Each attempt has its own 10-second limit, so a call can
        // take about 20 seconds.
        val uri = Uri.parse(url)
        var realUrl: Pair<Uri, String?>? = null

        // 重试机制：固定执行两次，每次带超时
        repeat(2) { attempt ->
            try {
                // Only timeouts are caught here; any other exception from detection leaves this
                // method and reaches the caller.
                withTimeout(10000L) { // 设置总超时
                    realUrl = getMediaInfoWithCache(appContext, uri)
                }
            } catch (e: TimeoutCancellationException) {
                Log.w("CastDebug", "${attempt + 1}")
            }
        }

        // 将 Pair<Uri, String?>? 转换为 Pair<String, String>?
        // 如果为null，保持null；否则，将 Uri 转换为 String
        return realUrl?.let { (realUri, mime) ->
            val uriStr = realUri.toString()
            if (uriStr.isNotEmpty()) {
                // mime is forced non-null, so a URL whose type could not be detected throws here
                // instead of returning a pair.
                uriStr to mime!!
            } else {
                null
            }
        }
    }

    /**
     * Returns a pair of the URI to play and the MIME type, in that order; detectMediaType returns
     * its pair the other way round, with the MIME type first.
     */
    private suspend fun getMediaInfoWithCache(context: Context, uri: Uri): Pair<Uri, String?> {
        val uriPath = uri.lastPathSegment
        // The key joins the Uri hash with its last path segment; a URI without a path segment
        // gives a key ending in "_null".
        val cacheKey = "${uri.hashCode()}_$uriPath"
        // 优先从缓存读取
        getCachedMime(cacheKey)?.let {
            // 从Episode中获取存储的信息
            val cachedMime = it.mime
            // An empty stored URL means detection found no other address, so the URI that was
            // asked for is returned.
            val cachedUri = it.newUrl.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) } ?: uri
            return Pair(cachedUri, cachedMime)
        }

        // 扩展名/路径本身是否已判断出类型
        // fast path：仅当真正不需要自动判断时才提前返回
        val fastMime = when {
            // A match in this block returns at once, with no network probe and no cache entry.
            uri.toString().contains("") -> "application/x-mpegURL"
            uri.toString().contains("") -> "application/dash+xml"
            uri.toString().contains("") -> "application/vnd.ms-sstr+xml"
            uri.scheme == "" -> "application/x-rtsp"
            else -> null
        }

        // fastMime != null 代表「不需要再探测」，可安全提前返回
        fastMime?.let { mime ->
            return uri to mime
        }

        // fastMime == null 代表「仍需自动判断」
        return withContext(Dispatchers.IO) {
            // Only results that reach this probe are cached, failures included, so repeated calls
            // for the same key do not probe the network again.
            val (mimeType, realUrl) = detectMediaType(context, uri)
            println("CastDebug =:$mimeType $realUrl")
            // 缓存到内存（使用协程安全的方式）
            withContext(Dispatchers.Default) {
                updateCache(
                    cacheKey = cacheKey,
                    mime = mimeType ?: "",
                    newUrl = realUrl ?: "",
                )
            }
            // A null or empty detected URL falls back to the input URI, while the MIME type may
            // still be null.
            val realUri = realUrl?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) } ?: uri
            realUri to mimeType
        }
    }

    /**
     * Probes the Content-Type first. An HTML response, marked as "text/x-unknown", is re-probed
     * and its page parsed for a media link, and URL checks on that link can still supply a type.
     * The result pairs a validated MIME type (or null) with the extracted URL. Any exception
     * collapses the result to (null, null).
     */
    private suspend fun detectMediaType(context: Context, uri: Uri): Pair<String?, String?> {
        return try {
            var mimeType = detectViaHttpHeader(uri, context)
            Log.e("MimeDetect", "Detection 2$mimeType")
            Log.e("MimeDetect", "Detection 2text/x-unknown")

            var newUrl: String? = null
            // "text/x-unknown" is the marker that detectViaHttpHeader returns for text/html
            // responses.
            if (mimeType == "text/x-unknown") {
                // 重新检测实际类型
                Log.e("MimeDetect", "Detection 3$mimeType")
                val newUrlPair = withContext(Dispatchers.IO) {
                    detectWithCookieHandling(uri, context)
                }
                mimeType = newUrlPair.first
                newUrl = newUrlPair.second // 获取实际请求的URL

                Log.e("MimeDetect", "Detection 3.1 $mimeType $newUrl")

                // This branch runs only when the probe of the extracted link gave no accepted
                // type; its URL checks then derive a type from the link itself.
                if (!isValidMime(mimeType)) {
                    mimeType = when {
                        newUrl.toString().contains("")
                        -> "application/x-mpegURL"

                        newUrl.toString().contains("")
                        -> "application/dash+xml"

                        newUrl.toString().contains("")
                        -> "application/vnd.ms-sstr+xml"

                        newUrl?.let { Uri.parse(it) }?.scheme == ""
                        -> "application/x-rtsp"

                        else -> null
                    }
                }
            }
            // The extracted URL is kept even when the type is rejected, so playback can still try
            // it through the progressive branch.
            Log.e("MimeDetect", "Detection 3.2 $mimeType $newUrl")

            // 6. 验证MIME类型
            if (isValidMime(mimeType)) Pair(mimeType, newUrl) else Pair(null, newUrl)
        } catch (e: Exception) {
            // A failure to open or parse the page, such as a malformed relative URL, ends up here
            // and yields no type and no URL.
            Log.e("MimeDetect", "Detection failed", e)
            Pair(null, null)
        }
    }

    /**
     * Requests the original URI again, so detectMediaType's HTML case costs a second request to
     * the same URL. If the page parses to no link, the result is ("text/x-unknown", null); if it
     * does, the result is the probed type of the link together with the link.
     */
    private suspend fun detectWithCookieHandling(
        uri: Uri,
        context: Context,
    ): Pair<String?, String?> {
        // 第一次探测：HTTP Content-Type
        var detectedMime = detectViaHttpHeader(uri, context)
        var oldUrl: String? = null

        // Only an HTML response triggers page parsing; any other outcome, including null, is
        // returned as it is with no URL.
        if (detectedMime == "text/x-unknown") { // 可能是HTML验证页面
            // 解析HTML获取真实地址
            val html = parseHtmlWithCookie(uri, context)
            // When the link is found, its own header probe replaces the type, and the link becomes
            // the second value of the pair.
            html?.let {
                // 重新请求新URL
                val newUrl = Uri.parse(html)
                detectedMime = detectViaHttpHeader(newUrl, context)
                oldUrl = html
            }
        }
        return Pair(detectedMime, oldUrl)
    }

    // 带 Cookie 请求页面并从 HTML 中解析出媒体地址
    @OptIn(UnstableApi::class)
    private fun parseHtmlWithCookie(uri: Uri, context: Context): String? = runBlocking(Dispatchers.IO) {
        // runBlocking blocks the calling thread, which is an IO thread on this path, until the
        // whole page has been read.
        val dataSource = DefaultDataSource.Factory(context, createBrowserLikeHttpFactory(uri.toString(), context))
            .createDataSource()
        try {
            dataSource.open(DataSpec(uri))
            // The whole body is held in memory and decoded as UTF-8 by Kotlin's String(ByteArray)
            // constructor.
            val html = String(DataSourceUtil.readToEnd(dataSource))
            parseHtmlContent(html, uri)
        } finally {
            dataSource.close()
        }
    }

    /**
     * Opens its own connection, separate from the header probe, and maps the opening bytes of the
     * body to a type; any failure yields null.
     */
    @OptIn(UnstableApi::class)
    private fun detectViaMagicNumber(uri: Uri, context: Context): String? {
        return try {
            DataSourceInputStream(DefaultDataSource.Factory(context, createBrowserLikeHttpFactory(uri.toString(), context)).createDataSource(), DataSpec(uri)).use { input ->
                val header = ByteArray(128)
                // A single read may return fewer than 128 bytes; the unread tail of the buffer
                // keeps its initial contents.
                input.read(header)  // ✅ 读取文件头到字节数组

                when {
                    startsWithPattern(header, byteArrayOf()) -> MimeTypes.APPLICATION_MP4

                    startsWithPattern(header, byteArrayOf()) -> ""

                    else -> null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    // 辅助方法：检查字节是否以特定模式开头
    private fun startsWithPattern(
        source: ByteArray,
        pattern: ByteArray,
    ): Boolean {
        if (source.size < pattern.size) return false
        for (i in pattern.indices) {
            if (source[i] != pattern[i]) return false
        }
        return true
    }

    /**
     * 验证 MIME 类型是否在预定义的有效类型集合中
     *
     * 该函数用于检查一个可能为 null 的 MIME 类型字符串是否有效
     * 有效的 MIME 类型包括：
     * - 流媒体相关的标准类型
     * - MP4 视频类型
     *
     * @param mime 待验证的 MIME 类型字符串，可以为 null
     * @return 如果 MIME 类型在有效集合中返回 true，否则返回 false
     * 如果 mime 为 null，也返回 false
     */
    private fun isValidMime(mime: String?): Boolean {
        // The comparison is exact and case-sensitive. For example, "application/vnd.apple.mpegurl"
        // is accepted only after detectViaHttpHeader has rewritten it to "application/x-mpegURL".
        val validTypes = setOf(
            "application/x-mpegURL",  // HLS 直播流
            "application/dash+xml",  // DASH 直播流
            "application/vnd.ms-sstr+xml",  // SmoothStreaming 直播流
            "application/x-rtsp",  // RTSP 实时流
            "video/mp4",  // MP4 视频
            ""
        )
        return mime in validTypes
    }

    // ✅ 创建模拟浏览器的HTTP工厂
    private fun createBrowserLikeHttpFactory(context: Context): HttpDataSource.Factory {
        // 1. 构建 OkHttpClient 并添加拦截器
        val okHttpClient = OkHttpClient.Builder() // 如果有 CookieJar，也在这里配置
            .cookieJar(object : CookieJar {
                private val delegate = EnhancedCookieJar(context)

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) =
                    delegate.saveFromResponse(url, cookies)

                override fun loadForRequest(url: HttpUrl): List<Cookie> =
                    delegate.loadForRequest(url)
            })
            .addInterceptor { chain ->
                val originalRequest = chain.request()

                val newRequest = originalRequest?.newBuilder()
                    ?.header("User-Agent", userAgentPool.random())
                    ?.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    ?.header("Accept-Language", "")
                    ?.header("Referer", "")
                    ?.header("Sec-Fetch-Dest", "document")
                    ?.header("Sec-Fetch-Mode", "navigate")
                    ?.build()

                chain.proceed(newRequest!!)
            }
            .build() // 构建 OkHttpClient 实例

        // 2. 使用构建好的 OkHttpClient 创建 Factory
        return OkHttpDataSource.Factory(okHttpClient)
    }

    /**
     * Wraps the OkHttp factory in DefaultDataSource, so http and https go through OkHttp while
     * other URI schemes use the default handlers. Each call builds a new client and a new cookie
     * jar instance.
     */
    @OptIn(UnstableApi::class)
    private fun createCookieAwareDataSourceFactory(
        url: String,
        context: Context,
    ): DataSource.Factory {
        val browserLikeHttpFactory = createBrowserLikeHttpFactory(url, context)
        return DefaultDataSource.Factory(context, browserLikeHttpFactory)
    }

    /**
     * Wraps the socket factory of an SSLContext that is created on first use. Every createSocket
     * overload routes its result through enableTLS. Default cipher suites are reported as a fixed
     * two-entry list, while supported suites come from the delegate.
     */
    private class Tls12SocketFactory : SSLSocketFactory() {
        private val delegate by lazy {
            val ctx: SSLContext = SSLContext.getInstance("")
            // 使用系统默认的证书校验
            ctx.init(null, null, SecureRandom())
            ctx.socketFactory
        }

        override fun getDefaultCipherSuites(): Array<String> = arrayOf(
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
        )

        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

        /**
         * Only SSLSocket instances get their enabled protocols set; any other socket is returned
         * unchanged.
         */
        private fun enableTLS(socket: Socket): Socket {
            if (socket is SSLSocket) {

                socket.enabledProtocols = arrayOf("", "")
            }
            return socket
        }

        /**
         * This overload layers TLS over an already connected socket, as used for proxy tunnels,
         * and gets the same protocol setting.
         */
        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTLS(delegate.createSocket(s, host, port, autoClose))

        override fun createSocket(host: String, port: Int): Socket =
            enableTLS(delegate.createSocket(host, port))

        override fun createSocket(
            host: String,
            port: Int,
            localHost: InetAddress,
            localPort: Int,
        ): Socket = enableTLS(delegate.createSocket(host, port, localHost, localPort))

        override fun createSocket(host: InetAddress, port: Int): Socket =
            enableTLS(delegate.createSocket(host, port))

        override fun createSocket(
            address: InetAddress,
            port: Int,
            localAddress: InetAddress,
            localPort: Int,
        ): Socket = enableTLS(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Builds a new OkHttpClient for every call. Each request through it carries a random
     * User-Agent and a Referer fixed to the url given here, even for redirects or segment
     * requests.
     */
    @OptIn(UnstableApi::class)
    private fun createBrowserLikeHttpFactory(
        url: String,
        context: Context,
    ): HttpDataSource.Factory {
        // 系统默认的证书信任管理器
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // A null KeyStore makes the factory use the platform's default CA store; OkHttp needs this
        // trust manager paired with the custom socket factory, and first() throws if the factory
        // provides no X509TrustManager.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

        val okHttpClient = OkHttpClient.Builder()
            .cookieJar(EnhancedCookieJar(context))
            .addInterceptor { chain ->
                chain.request().newBuilder().apply {
                    header("User-Agent", userAgentPool.random())
                    // The Referer is the url this factory was built for, not the URL of the
                    // request being sent.
                    header("Referer", url)
                    header("Accept-Language", "")
                }.build().let(chain::proceed)
            }
            .sslSocketFactory(
                Tls12SocketFactory(),
                trustManager
            )
            .build()

        return OkHttpDataSource.Factory(okHttpClient)
    }

    /**
     * Sends a full request, not a HEAD request, and reads only the response headers before closing
     * it. A response without a Content-Type header gives null, and an HTTP status error is logged
     * and also gives null. Other IOExceptions reach the caller.
     */
    private suspend fun detectViaHttpHeader(uri: Uri, context: Context): String? {
        var dataSource: DataSource? = null
        var mimeType: String? = null
        try {
            val url = uri.toString()
            val httpFactory = createBrowserLikeHttpFactory(url, context)
            val defaultFactory: DefaultDataSource.Factory = DefaultDataSource.Factory(context, httpFactory)
            val source = defaultFactory.createDataSource()

            val dataSpec = DataSpec.Builder()
                .setUri(uri)
                .setFlags(DataSpec.FLAG_ALLOW_GZIP)
                .build()

            // dataSource is assigned only after open succeeds, so the finally block closes only a
            // source that actually opened.
            source.open(dataSpec) // 开始请求
            dataSource = source

            // Only the first Content-Type value is used.
            source.responseHeaders["Content-Type"]?.firstOrNull()?.let { contentType ->
                Log.d("MimeDetect", "$uri $contentType")

                // Parameters are cut off and case is normalised before matching. For example,
                // "Application/Vnd.Apple.MpegURL; charset=utf-8" becomes
                // "application/vnd.apple.mpegurl" and maps to "application/x-mpegURL"; an unlisted
                // type such as video/mp4 falls through to the magic-number probe.
                mimeType = when (contentType.substringBefore(';').trim().lowercase()) {
                    "application/vnd.apple.mpegurl" -> "application/x-mpegURL"
                    "application/vnd.ms-sstr+xml" -> "application/vnd.ms-sstr+xml"
                    "text/html" -> "text/x-unknown"
                    "application/rtsp" -> "application/x-rtsp"
                    "application/dash+xml" -> "application/dash+xml"
                    else -> detectViaMagicNumber(uri, context)
                }
            }
        } catch (e: HttpDataSource.InvalidResponseCodeException) {
            Log.e("MimeDetect", "", e)
            // Status codes are only logged; no branch changes the result, which stays null.
            when (e.responseCode) {
                403, 404, 500
                -> {
                    Log.e("MimeDetect", "")
                }
            }
        } finally {
            // Runs on both success and failure, so the connection opened only to read headers is
            // always released.
            dataSource?.close()
        }
        return mimeType
    }

    // 增强型HTML解析器, 负责从HTML中提取并解析出媒体资源的URL
    private fun parseHtmlContent(html: String, originalUri: Uri): String? {
        // 策略1: 匹配<video>标签
        val videoTagRegex = """<video[^>]+src\s*=\s*["']([^"']+)["']""".toRegex()
        // Takes the first video tag that has a src attribute, for example `<video controls
        // src="/v/a.mp4">` gives "/v/a.mp4". Because `[^>]+` cannot cross a '>', a src on a nested
        // source tag is not matched.
        videoTagRegex.find(html)?.let {
            val srcUrl = it.groupValues[1]
            return resolveRelativeUrl(srcUrl, originalUri)
        }

        // 策略2: 匹配iframe嵌套
        val iframeRegex = """<iframe[^>]+src\s*=\s*["']([^"']+)["']""".toRegex()
        // The iframe's page URL is returned as the media link; detectWithCookieHandling probes it
        // once and does not parse it again.
        iframeRegex.find(html)?.let {
            val iframeSrc = it.groupValues[1]
            return resolveRelativeUrl(iframeSrc, originalUri)
        }

        // 策略3: 匹配常见视频URL模式
        val videoExtensions =
            setOf("", "", "", "", "", "", "", "")
        // Only absolute http or https URLs are matched, and the lazy `+?` stops each match at the
        // first listed extension.
        val urlRegex =
            """https?://[^\s'"]+?\.(${videoExtensions.joinToString("|")})""".toRegex()

        // The first match in document order wins.
        return urlRegex.findAll(html)
            .map { it.value }
            .firstOrNull()
            ?.let { resolveRelativeUrl(it, originalUri) }
    }

    //URL标准化处理: 补全相对路径
    private fun resolveRelativeUrl(url: String, baseUri: Uri): String {
        // Absolute URLs pass through unchanged. A protocol-relative "//cdn/v" takes the page's
        // scheme, "/v/x" keeps the page's scheme and authority, and "x" against a page path
        // /p/page.html becomes /p/x on the same host through java.net.URL. java.net.URL throws
        // MalformedURLException for input it cannot parse.
        val resolved = when {
            // 已经是绝对URL
            url.startsWith("http://") || url.startsWith("https://") -> url
            // 协议相对URL
            url.startsWith("//") -> "${baseUri.scheme}:$url"
            // 根路径
            url.startsWith("/") -> "${baseUri.scheme}://${baseUri.encodedAuthority}$url"
            // 相对路径
            else -> URL(URL(baseUri.toString()), url).toString()
        }
        // Backslash-escaped slashes, as found in strings embedded in scripts, are turned back into
        // plain slashes after resolution.
        return resolved.replace("\\/", "/")
    }
}
