/*
 * Runs a full-screen short-drama player that the user swipes vertically. One pager moves through
 * reels, which are fetched from the network page by page. A second pager moves through the
 * episodes of one reel, and a crossfade swaps it in while the episode-mode flag is set. The screen
 * passes shared state holders down to ReelsPage and EpisodePage: the reel list state, the episode
 * state, the fullscreen flag, a three-step controls counter and the last tap time. Effects watch
 * the pager positions to load more reels, keep the episode index in range and move to the next
 * reel after the last episode, while other effects set orientation and system bar visibility.
 */
package com.welbelor.bing.presentation

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material.icons.filled.SpeakerGroup
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.session.MediaSession
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.navigation.NavController
import com.alibaba.fastjson.JSON
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.player.http.RequestUtils
import com.welbelor.bing.core.util.PlayerViewModel
import com.welbelor.bing.core.util.PlayerViewModelFactory
import com.welbelor.bing.domain.model.Episode
import com.welbelor.bing.domain.model.ReelState
import com.welbelor.bing.domain.model.Reels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * Holds all screen state and owns both pagers; page is the initial argument to ReelState, and
 * navController is not read in this body.
 */
@Composable
fun ReelsScreen(navController: NavController,page: String= "") {
    val systemUiController = rememberSystemUiController()
    val context = LocalContext.current
    // Requires the local context to be the Activity itself; if it is a ContextWrapper around the
    // Activity, this cast throws.
    val activity = LocalContext.current as Activity
    // 获取当前配置
    val configuration = LocalConfiguration.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // 类型安全的横竖屏判断
    val isLandscape by remember {
        derivedStateOf {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }
    // 缓存已加载的短剧
    val reelCache = remember { mutableMapOf<String, Reels>() }
    // 状态管理
    val reelState = remember { mutableStateOf(ReelState( page)) }
    // Delegates to reelState, which is the same holder ReelsPage receives, so a write made here or
    // inside a page is seen by both.
    var state by reelState
    // Handle to the running load; loadData cancels it before starting another, so at most one
    // fetch is active at a time.
    var searchJob by remember { mutableStateOf<Job?>( null); }

    var currentReels by remember { mutableStateOf<Reels?>( null); }
    // Saveable, so the index survives recreation; it is read only once, to seed episodeStateHolder
    // below.
    var currentEpisodeIndex by rememberSaveable {
        mutableIntStateOf(0)
    }



    // Saveable so that the fullscreen flag survives the rotation that the fullscreen effect itself
    // requests.
    val fullscreenState = rememberSaveable {
        mutableStateOf(false)
    }
    var isFullscreen by fullscreenState

    // Holds the controls counter, which cycles through 0, 1 and 2. It is plain remember, so
    // recreation resets it to 0.
    val showControlsState = remember {
        mutableIntStateOf(0)
    }
    var showControls by showControlsState
    var targetFullscreen by remember {
        mutableStateOf(false)
    }

  // This scope is tied to the composition and runs the pager scroll animations started from
  // effects.
  var   scope = rememberCoroutineScope()

    val interactionSource = remember { MutableInteractionSource() }
    var isInPictureInPictureMode by remember { mutableStateOf(false) }

    var currentRoute by remember { mutableStateOf<MediaRouter.RouteInfo?>(null) }
    var availableDevices by remember { mutableStateOf<List<MediaRouter.RouteInfo>>(emptyList()) }

    // 创建PlayerViewModel实例，通过工厂类注入
   val playerViewModel: PlayerViewModel = viewModel(factory = PlayerViewModelFactory(context))

    // 添加点击时间状态，用于防抖
    val lastClickTimeState = remember { mutableLongStateOf(0L) }

    // Sets a loading or refreshing flag, then fetches one page of reels on an IO coroutine and
    // hands the result back on Main. Page 1 replaces the list and any later page appends to it.
    // Each fetched reel also goes into reelCache, keyed by its id.
    fun loadData(
        pageSize: Int,
        context: Context,
        page: Int,
        isRefresh: Boolean = false
    ) {
        // This flag is set before the job starts, so the pager and pages can show progress at
        // once; every path below clears it again on Main.
        state = if (isRefresh) state.copy(isRefreshing = true) else state.copy(isLoading = true)
        searchJob?.cancel() // 取消之前的请求
        // The scope lives outside the composition, so leaving the screen does not stop this job;
        // only cancelling searchJob does.
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // 首页优先使用已缓存的数据
                val cachedResults = state.results.filter { reelCache.containsKey(it.id.toString()) }
                // Only reels already in state.results count as cached. With an empty list the
                // request always goes ahead, while a page-1 call that finds cached ids shows them
                // with no network call.
                if (page == 1 && cachedResults.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        state = state.copy(results = cachedResults, isLoading = false)
                    }
                    return@launch
                }
                // Queries by the category held in state.classify and the requested page number.
                val response = RequestUtils.getMovieInstance()
                    .getReels(state.classify, page)
                    .awaitResponse()
                if (response.isSuccessful) {
                    println("错误=R=1=" + response.body()?.data)
                    val data = response.body()?.data ?: emptyList<Any>()
                    // Serialising the untyped data and parsing it back converts the response into
                    // Reels objects.
                    val reelsList = JSON.parseArray(JSON.toJSONString(data), Reels::class.java)
                    for (reels in reelsList) {
                        // The episode list is not part of the response body. It is built here from
                        // each reel's originalHref, before the list reaches the UI.
                        reels.episodes = Reels.parseEpisodes(reels.originalHref)
                    }
                    // 缓存策略
                    reelsList.forEach { reelCache[it.id.toString()] = it }
                    println("错误=R=2=" + reelsList.size)
                    withContext(Dispatchers.Main) {
                        // For example, with pageSize 3, a page-2 response of 2 reels appends them
                        // and sets hasMore to false, which stops further page loads.
                        state = state.copy(
                            results = if (page == 1) reelsList else state.results + reelsList,
                            currentPage = page,
                            hasMore = reelsList.size >= pageSize,
                            isLoading = false,
                            isRefreshing = false
                        )
                    }
                } else throw HttpException(response)
            } catch (e: Exception) {
                // A non-success response arrives here through the HttpException. If an older job
                // was cancelled, it also lands here, but withContext throws at once in a cancelled
                // coroutine, so it shows no toast.
                withContext(Dispatchers.Main) {
                    state = state.copy(isLoading = false, isRefreshing = false)
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // 获取屏幕宽度
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // 控制状态
    // 1=显示 2自动隐藏
    LaunchedEffect(showControls) {
        // State 2 means auto-hide. Each change of the counter restarts this effect, so a tap
        // within the 4 seconds cancels the pending hide.
        if (showControls==2) {
            delay(4000)
            // The call advances the counter from 2 to 0; outside fullscreen, it hides the system
            // bars again.
            handleTapGestures(systemUiController, lastClickTimeState, showControlsState, fullscreenState)
        }
    }


    // Seeded once from currentReels and currentEpisodeIndex. remember has no keys here, so later
    // changes to those variables do not reach the holder.
    val episodeStateHolder = remember { mutableStateOf(EpisodeState(currentReels, currentEpisodeIndex, false, false)) }
    var episodeState by episodeStateHolder


    // 分集列表布局状态
    val episodePagerState = rememberPagerState(initialPage = episodeState.currentEpisodeIndex.coerceAtLeast(0)) {
        // The count falls back to 1 when there is no reel or it has no episodes, so the pager
        // always has a page to show.
        episodeState.currentReel?.episodes?.size?.takeIf { it > 0 } ?: 1
    }


    // 状态栏控制
    LaunchedEffect(configuration.orientation) {
        // Portrait hides the status and navigation bars, and landscape shows them; this also runs
        // again after every rotation.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            systemUiController.isStatusBarVisible = false
            systemUiController.isNavigationBarVisible = false
        } else{
            systemUiController.isStatusBarVisible = true
            systemUiController.isNavigationBarVisible = true
        }
    }


    // Re-runs on each fullscreen change. The previous onDispose runs first and resets orientation
    // to unspecified, then the new branch sets landscape or portrait.
    DisposableEffect(isFullscreen) {
        val window = activity.window
        // 确保横竖屏切换
        activity.requestedOrientation = if (isFullscreen)
            // The sensor landscape setting allows either landscape direction, following the device
            // sensor.
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // 全屏时隐藏系统UI
        if (isFullscreen) {
            // 隐藏状态栏和导航栏
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // In fullscreen, the bars reappear only temporarily when the user swipes from an edge.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            // 内容不延伸到刘海区域
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        } else {
            // 显示系统UI
            WindowCompat.setDecorFitsSystemWindows(window, true)
            // Leaving fullscreen brings the bars back and lets the layout fit inside them again.
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.systemBars())

            // 恢复默认刘海区域模式
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT

        }

        // On leaving the screen, or before the next run, the activity's orientation and cutout
        // mode go back to their defaults.
        onDispose {
            // 离开时恢复方向
            activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            // 重置刘海区域设置
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }
    }

    // 短剧列表分页状态
    val reelsPagerState = rememberPagerState(initialPage = 0) {
        // The lambda reads state.results, so the page count grows as loadData appends reels.
        state.results.size
    }

    // 状态变化监听：同步分集页码
    LaunchedEffect(episodePagerState.currentPage) {
        // Clamps the pager page into the reel's episode range. For example, page 7 with 5 episodes
        // gives index 4, and a reel with no episodes gives 0. With no reel, the raw page is kept.
        val reel = episodeState.currentReel
        val index = reel?.let {
            episodePagerState.currentPage.coerceIn(0, it.episodes.lastIndex.coerceAtLeast(0))
        } ?: episodePagerState.currentPage

        // 直接原子更新状态
        episodeState = episodeState.copy(
            currentEpisodeIndex = index
        )

    }
    // 尾页自动跳转逻辑
    LaunchedEffect(episodeState.isLastEpisode) {
        // Acts only when the last episode is reached in reel mode; in episode mode, the user is
        // browsing episodes and no reel change happens.
        if (!episodeState.isLastEpisode || episodeState.isEpisodeMode) return@LaunchedEffect

        // The 500 ms delay lets the final episode settle before the reel swipe starts; if
        // isLastEpisode flips again, the key change cancels this wait.
        delay(500)
        val nextPage = reelsPagerState.currentPage + 1
        // On the final reel nothing scrolls and episodeState is kept. Otherwise the next reel
        // starts from a fresh EpisodeState. The scroll runs in the screen's scope: the next reel's
        // page clears isLastEpisode as it comes in, which restarts this effect.
        if (nextPage < state.results.size) {
            scope.launch { reelsPagerState.animateScrollToPage(nextPage) }
            // 切換到下一頁時重置
            episodeState = EpisodeState()
        }
    }

    // Loads the next page when the user reaches the last loaded reel. An empty list has lastIndex
    // -1, so page 0 already passes this test, and whether a load then starts depends on hasMore.
    LaunchedEffect(reelsPagerState.currentPage) {
        if (!episodeState.isEpisodeMode &&
            reelsPagerState.currentPage >= state.results.lastIndex &&
            state.hasMore) {
            // Requests page state.currentPage + 1 with pageSize 3, so a reply shorter than 3 reels
            // ends paging.
            loadData(
                pageSize = 3,
                context = context,
                page = state.currentPage + 1
            )
        }
    }

    // 屏幕方向锁定与沉浸式设置
    DisposableEffect(Unit) {
        // 设置全屏模式
        val window = activity.window

        // 隐藏系统UI
        val decorView = window.decorView

        // The legacy visibility flags are set alongside the WindowInsetsController calls below,
        // and both aim to hide the bars.
        val flags = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // This runs after the fullscreen effect on first composition, so its portrait request is
        // the last one applied at that point.
        decorView.systemUiVisibility = flags
        WindowCompat.setDecorFitsSystemWindows(window, false) // 使内容延伸到状态栏
        val controller = WindowCompat.getInsetsController(window, decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars()) // 隐藏系统UI
        // The bars come back only briefly on an edge swipe, then hide again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE // 只有用户交互时才显示

        // 禁止屏幕旋转
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        // Restores the bars, the layout fitting and an unspecified orientation when the screen
        // leaves composition.
        onDispose {
            // 恢复屏幕方向并显示系统UI
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowCompat.getInsetsController(window, window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    // The black background fills any area the pagers leave uncovered, including the inset padding
    // on each pager.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The crossfade switches whole pagers. Reel mode pages through state.results, while
        // episode mode pages through the current reel's episodes using episodePagerState.
        Crossfade(
            targetState = episodeState.isEpisodeMode
        ) { isEpisodeMode ->
            if (!isEpisodeMode) {
                // 主内容区域
                VerticalPager(
                    state = reelsPagerState,
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding() // 避免内容被状态栏遮挡
                        .navigationBarsPadding() // 避免内容被导航栏遮挡
                ) { page ->
                   ReelsPage(
                           fullscreenState,
                           systemUiController,
                           reelState,
                            lastClickTimeState,
                            showControlsState,
                           episodeStateHolder,
                           episodePagerState,
                           page
                       )



                }
            }else{
                // This pager shares episodePagerState with the reel-mode pages, so the episode
                // position chosen there carries over into episode mode.
                VerticalPager(
                    state = episodePagerState,
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding() // 避免内容被状态栏遮挡
                        .navigationBarsPadding() // 避免内容被导航栏遮挡
                ) { page ->
                    EpisodePage(

                        episodeState = episodeStateHolder,

                        fullscreenState,
                        systemUiController,
                        lastClickTimeState,
                        showControlsState,
                        episodePagerState,
                        page)


                }
            }
        }



    }

}

/**
 * Shows one button per episode in a horizontal row. A tap calls onPageChanged and then animates
 * pagerState to that index, and the button for the pager's current page is highlighted.
 */
@Composable
fun EpisodeNavigation(
    episodes: List<Episode>?,
    onPageChanged: (Int) -> Unit, // 页变化回调
    modifier: Modifier = Modifier,
    pagerState: PagerState
) {
    val coroutineScope = rememberCoroutineScope()
    // The 300 ms debounce timestamp is kept per instance of this row and shared by all of its
    // buttons.
    var lastClickTime by remember { mutableLongStateOf(0L) }

    // When there are no episodes, the row returns after its remember calls and draws nothing.
    if (episodes.isNullOrEmpty()) return

    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        itemsIndexed(episodes) { index, episode ->
            val isSelected by remember { derivedStateOf { pagerState.currentPage == index } }

            Button(
                onClick = {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > 300) { // 300ms防抖
                        lastClickTime = currentTime
                        // The callback runs inside the coroutine before the scroll, so outside
                        // state updates ahead of the animation.
                        coroutineScope.launch {
                            // 调用回调通知外部更新状态
                            onPageChanged(index)
                            pagerState.animateScrollToPage(index)
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                ),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text(text = episode.title ?: "")
            }
        }
    }
}


/**
 * Draws a thin bar whose fill is the current index divided by the total. For example, index 2 of
 * 10 fills 0.2, and the first episode shows an empty bar.
 */
@Composable
internal fun EpisodeProgress(
    currentIndex: Int,
    totalEpisodes: Int,
    modifier: Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 进度条

        val progress = remember(currentIndex, totalEpisodes) {
            { (currentIndex).toFloat() / totalEpisodes }
        }

        // The division uses Float, so a totalEpisodes of 0 yields NaN or infinity instead of
        // throwing.
        LinearProgressIndicator(
            progress = progress,
            modifier = modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = Color.Green,
            trackColor = Color.White.copy(alpha = 0.3f),
            strokeCap = ProgressIndicatorDefaults.LinearStrokeCap
        )
    }
}

/**
 * Walks down the ContextWrapper chain through baseContext until it reaches an Activity. If the
 * chain ends without one, it throws.
 */
fun Context.findActivity(): Activity {
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    throw IllegalStateException("Context $this is not attached to an Activity!")
}
/**
 * Asks a media route to start a live-video session tied to the given MediaSession. On success it
 * pauses and releases the local player; on error it shows a toast with the route's message.
 */
private fun startRemotePlayback(
    context: Context,
    presentationDisplay: MediaRouter.RouteInfo,
    mediaSession: MediaSession
) {
    val intent = Intent(MediaControlIntent.ACTION_START_SESSION).apply {
        // 必须包含会话ID（通常通过 MediaSession 创建）
        putExtra(MediaControlIntent.EXTRA_SESSION_ID, mediaSession.id)
        addCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)

        // 可选的状态更新接收器
        putExtra(
            MediaControlIntent.EXTRA_SESSION_STATUS_UPDATE_RECEIVER,
            ComponentName(context, MediaSessionReceiver::class.java)
        )
    }

    // 发送投屏请求
    presentationDisplay.sendControlRequest(

        intent,
        object : MediaRouter.ControlRequestCallback() {
            // Once the route accepts the request, the local player is paused and released, so the
            // session's player cannot play locally after this.
            override fun onResult(data: Bundle?) {
                mediaSession.player.pause()
                mediaSession.player.release()
            }

            override fun onError(error: String?, data: Bundle?) {
                Toast.makeText(
                    context,
                    "投屏失败: ${error ?: "未知错误"}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    )
}
// 辅助函数：创建路由选择器
private fun createRouteSelector(): MediaRouteSelector {
    // A route matches if it supports any one of the live video, remote playback or live audio
    // categories.
    return MediaRouteSelector.Builder()
        .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
        .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
        .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
        .build()
}
/**
 * Renders one route as a row with a device icon, the name, a connection label and a signal icon.
 * The caller's isSelected drives only the background and signal tint.
 */
@Composable
private fun DeviceItem(
    route: MediaRouter.RouteInfo,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Connecting is checked first, so a route that is both connecting and selected reads as
    // connecting; these labels come from the route itself, not from isSelected.
    val connectionState = when {
        route.isConnecting -> "连接中"
        route.isSelected -> "已连接"
        else -> "点击连接"
    }

    Surface(
        modifier = modifier
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .background(
                color = if (isSelected)
                    MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.2f)
                else Color.Transparent
            ),
        color = Color.Transparent
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 设备图标
            Icon(
                imageVector = when (route.deviceType) {
                    // TV routes and group routes get their own icons, and every other device type
                    // shows the generic cast icon.
                    MediaRouter.RouteInfo.DEVICE_TYPE_TV -> Icons.Filled.Tv
                    MediaRouter.RouteInfo.DEVICE_TYPE_GROUP -> Icons.Filled.SpeakerGroup
                    else -> Icons.Filled.Cast
                },
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            Spacer(Modifier.width(8.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = route.name ?: "未知设备",
                )

                Text(
                    text = connectionState,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style=MaterialTheme.typography.labelSmall
                )
            }

            // 信号强度指示
            Icon(
                imageVector = Icons.Filled.SignalCellular4Bar,
                contentDescription = "信号强度",
                tint = if (isSelected)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * Reports whether the active network advertises internet capability; it does not check that the
 * network is validated.
 */
fun checkNetworkCondition(context: Context): Boolean {
    val connectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork
    val capabilities = activeNetwork?.let {
        connectivityManager.getNetworkCapabilities(it)
    }
    // Returns false when there is no active network or no capabilities, because comparing null to
    // true gives false.
    return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}

/**
 * Formats milliseconds as minutes and seconds. For example, 125000 gives 02:05, a negative value
 * gives 00:00, and minutes are not capped, so 3725000 gives 62:05.
 */
private fun Long.formatAsTime(): String {
    val safeSeconds = (this / 1000).coerceAtLeast(0)

    return ( safeSeconds/60).let { m ->
        ( safeSeconds%(60)).let { s ->
            String.format("%02d:%02d", m, s ) }
    }
}

/**
 * Advances the controls counter only if more than 500 ms have passed since the last accepted tap.
 * For example, taps at 0 and 200 ms count once, and the timestamp moves only when a tap is
 * accepted.
 */
private fun showControlsGo(lastClickTime: MutableLongState, showControls: MutableIntState) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime.longValue > 500) { // 防抖间隔500毫秒
            // 实现状态循环：0->1->2->0
            showControls.intValue = if (showControls.intValue < 2) showControls.intValue + 1 else 0
            lastClickTime.longValue = currentTime
        }
        println("屏幕=外=" + showControls.intValue)

    }

/**
 * Advances the counter, then sets bar visibility from the new value. Outside fullscreen the bars
 * show only at state 2, and in fullscreen they always stay hidden.
 */
fun handleTapGestures(
    systemUiController: SystemUiController,
    lastClickTime: MutableLongState,
    showControls: MutableIntState,
    isFullscreen: MutableState<Boolean>
) {
        showControlsGo(lastClickTime, showControls)
        // Visibility follows the counter even when the debounce rejected the tap, because the
        // unchanged value is applied again.
        if (!isFullscreen.value) {
            // 非全屏：状态为2时显示状态栏和导航栏，否则隐藏
            systemUiController.isStatusBarVisible = showControls.intValue == 2
            systemUiController.isNavigationBarVisible = showControls.intValue == 2
        } else {
            // 全屏：始终隐藏状态栏和导航栏
            systemUiController.isStatusBarVisible = false
            systemUiController.isNavigationBarVisible = false
        }
    }

    // 切换全屏，退出全屏时重置控制状态
fun onFullscreenToggle(isFullscreen: MutableState<Boolean>, showControls: MutableIntState) {
        // The old value is checked before the flip, so the counter resets to 0 only when leaving
        // fullscreen.
        if (isFullscreen.value) {
            showControls.intValue = 0
        }
        isFullscreen.value = !isFullscreen.value
    }
