/*
 * Composables that play episodes through a PlayerViewModel: one for a single page of a vertical
 * pager and one for a standalone player. Each loads its URL in a DisposableEffect keyed on where
 * the URL comes from. The onDispose of the old effect pauses the player before the next load runs.
 * The view model then goes to a player composable along with tap, fullscreen and cast callbacks.
 * Setting a showCastDialog flag draws NetworkDiscoveryScreen: the pager page passes the episode
 * URL directly, while the standalone player waits for a sniffed URL.
 */
package com.welbelor.bing.core.util

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import com.welbelor.bing.cast.NetworkDiscoveryScreen
import com.welbelor.bing.domain.model.Reels
import com.welbelor.bing.presentation.EpisodeState

/**
 * 竖向分页中单个页面的播放内容，处理页面交互与事件
 */
@Composable
fun VerticalPagerContent(
    pageIndex: Int,
    currentReel: Reels?,
    episodeState: MutableState<EpisodeState>,
    onTap: () -> Unit,
    onFullscreenToggle: () -> Unit,
    isFullscreen: Boolean,
    showControls: Int
) {
    // Only used to build PlayerViewModelFactory; the factory is remembered so it is built once per
    // page.
    val context = LocalContext.current

    // 为每个播放器创建 ViewModelStoreOwner，使用稳定的 key
    // The owner is keyed by page index, so each page gets its own PlayerViewModel instead of
    // sharing the screen's.
    val viewModelStoreOwner = rememberViewModelStoreOwner(pageIndex)
    
    // 创建工厂实例，传递上下文参数
    val playerFactory = remember { PlayerViewModelFactory(context) }
    
    // 为每个播放器创建独立的 PlayerViewModel 实例
    val viewModel =
        viewModel<PlayerViewModel>(viewModelStoreOwner = viewModelStoreOwner, factory =
            playerFactory)

    // 投屏面板显示控制
    val showCastDialog = remember { mutableStateOf(false) }
    // Holds the time of the previous cast-button press; onVerticalCastClick compares against it
    // and then overwrites it.
    val lastCastBtnClick = remember { mutableLongStateOf(0L) } // 使用 remember 保持状态

    // 跟踪当前剧集索引，作为重新加载的 key
    val currentEpisodeIndex = episodeState.value.currentEpisodeIndex
    
    // 当前剧集变化时进行重新加载
    DisposableEffect(currentReel, currentEpisodeIndex) {
        // 获取并加载当前剧集URL
        val episodeUrl =
            currentReel?.episodes?.getOrNull(episodeState.value.currentEpisodeIndex)?.url

        // getOrNull turns a missing reel or an out-of-range index into a null URL, so nothing is
        // loaded and the player stays paused by the previous onDispose.
        if (!episodeUrl.isNullOrEmpty()) {
            // 重要：只有当URL非空时才调用loadMedia
            viewModel.loadMedia(episodeUrl)
        }

        // 在剧集切换时重置播放器状态
        onDispose {
            // 切换前暂停播放
            viewModel.pause()
            // 确保播放停止
            viewModel.exoPlayer.playWhenReady = false
        }
    }

    // 清理资源
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs only when the page leaves composition. The player is
        // released first, then the store is cleared, which calls onCleared on the view models it
        // holds.
        onDispose {
            // 释放播放器资源
            viewModel.exoPlayer.release()
            // 清理 ViewModelStore
            viewModelStoreOwner.viewModelStore.clear()
        }
    }

    // 播放结束时标记是否为最后一集
    LaunchedEffect(viewModel.playbackState.value) {
        // Example with five episodes (lastIndex 4): STATE_ENDED at index 4 gives true, STATE_ENDED
        // at index 2 gives false, and any other state writes false. With no reel, lastIndex falls
        // back to 0, so an ended index 0 counts as last.
        episodeState.value = episodeState.value.copy(isLastEpisode = viewModel.playbackState.value == Player.STATE_ENDED &&
                currentEpisodeIndex >= (currentReel?.episodes?.lastIndex ?: 0))
    }

    // 使用统一的 PlayerComposable
    PlayerComposable(
        viewModel = viewModel,
        onTap = onTap,
        onFullscreenToggle = onFullscreenToggle,
        onCastClick = { onVerticalCastClick(lastCastBtnClick, showCastDialog) },
        isFullscreen = isFullscreen,
        controlsMode = showControls
    )

    // 投屏面板显示控制
    if (showCastDialog.value) {
        // This repeats the effect's lookup on every recomposition while the flag is set; for an
        // empty URL nothing is drawn, but the flag stays true.
        val episodeUrl =
            currentReel?.episodes?.getOrNull(episodeState.value.currentEpisodeIndex)?.url
        if (!episodeUrl.isNullOrEmpty()) {
            // 直接传递episodeUrl，不进行嗅探；zIndex 5 draws the panel above the player (1) and its controls (4)
            Box(Modifier.zIndex(5f)) {
                NetworkDiscoveryScreen(
                    mediaUrl = episodeUrl,
                    onDismiss = { showCastDialog.value = false }
                )
            }
        }
    }
}

/**
 * Every press opens the panel whichever branch runs; the press time is then stored for the next
 * comparison against the 300 ms window.
 */
private fun onVerticalCastClick(
    lastClick: MutableLongState,
    showCastDialog: MutableState<Boolean>
) {
    val currentTime = System.currentTimeMillis()
    if (currentTime - lastClick.longValue < 300) {
        showCastDialog.value = true
    } else {
        showCastDialog.value = true
    }
    lastClick.longValue = currentTime
}

/**
 * 按页面索引记住一个独立的 ViewModelStoreOwner
 */
@Composable
private fun rememberViewModelStoreOwner(pageIndex: Int): ViewModelStoreOwner {
    // 为每个播放器创建 ViewModelStoreOwner，使用稳定的 key
    val store = remember(pageIndex) { ViewModelStore() }
    // Wraps the remembered store so that viewModel() scopes the PlayerViewModel to this page
    // rather than to the screen's owner.
    val viewModelStoreOwner = remember {
        object : ViewModelStoreOwner {
            override val viewModelStore: ViewModelStore = store
        }
    }
    return viewModelStoreOwner
}



/**
 * 显示当前选定剧集的播放器
 * 这个组件不管理剧集切换逻辑，只负责显示传入的剧集内容
 * @param url 当前要播放的剧集URL
 * @param videoHeight 视频高度
 * @param onBack 返回按钮回调
 */
@Composable
fun MediaPlayerNow(
    url: String,
    videoHeight: Dp,
    onBack: () -> Unit
) {
    // 使用 CompositionLocal 获取上下文
    val context = LocalContext.current
    // The cast throws ClassCastException unless the composition's context is an Activity.
    val activity = LocalContext.current as Activity
    
    val localConfiguration = LocalConfiguration.current

    val isLandscape by remember {
        derivedStateOf {
            localConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }

    // rememberSaveable keeps the fullscreen flag across configuration changes such as rotation,
    // unlike the other remember-based flags here.
    val isFullscreen = rememberSaveable { mutableStateOf(false) }
    // 全屏显示提示
    val showFullscreenHint = remember { mutableIntStateOf(0) }
    // 投屏面板显示控制
    val showCastDialog = remember { mutableStateOf(false) }
    
    // A new factory is built on each recomposition, but viewModel() returns the existing instance
    // once one is stored, so only the first factory is used.
    val factory = PlayerViewModelFactory(context)
    
    // With no owner given, this is scoped to LocalViewModelStoreOwner and shared by any caller on
    // the same owner.
    val playerViewModel = viewModel<PlayerViewModel>(factory = factory)
    
    // 用于视频链接嗅探的状态
    val sniffedUrl = remember { mutableStateOf<String?>(null) }
    val isSniffingComplete = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    
    val lastCastBtnClick = remember { mutableLongStateOf(0L) } // 使用 remember 保持状态
    
    // 视频链接嗅探 - 无论URL类型如何都先嗅探
    LaunchedEffect(url) {
        // Keyed on url, so each new url is sniffed again and the cast panel gets its result.
        playerViewModel.sniffMediaUrl(url) { result ->
            sniffedUrl.value = result
            // The panel stays hidden until this is true and the result is non-null.
            isSniffingComplete.value = true
            Log.d("CastDebug =1", "mediaUrl: ${sniffedUrl.value}")}
        Log.d("CastDebug =2", "mediaUrl: ${sniffedUrl.value}")
    }

    // 播放指定URL
    DisposableEffect(url) {
        // When url changes, the previous onDispose pauses the player before this loads the new
        // URL.
        if (url.isNotEmpty()) {
            // An empty URL skips loading, but onDispose still pauses the player.
            playerViewModel.loadMedia(url)
        }
        
        onDispose {
            // 暂停播放以节省资源
            playerViewModel.pause()
            playerViewModel.exoPlayer.playWhenReady = false
        }
    }

    MediaPlayerComposable(
        viewModel = playerViewModel,
        videoHeight = videoHeight,
        onFullscreenToggle = {
            onFullscreenToggle(isFullscreen, showFullscreenHint)
        },
        onCastClick = {
            onMediaCastClick(lastCastBtnClick, showCastDialog)
        },
        isFullscreen = isFullscreen.value, // 传入全屏状态
        modifier = Modifier
    )

    // 投屏面板显示控制
    if (showCastDialog.value) {
        // 使用嗅探到的URL进行投屏
        Log.d("CastDebug =3", "mediaUrl: ${sniffedUrl.value}")

        // 只有在嗅探完成后才显示投屏界面
        if (isSniffingComplete.value && sniffedUrl.value != null) {
            // The !! relies on the null check just above, which reads the same state in the same
            // composition.
            NetworkDiscoveryScreen(
                mediaUrl = sniffedUrl.value!!,
                onDismiss = { showCastDialog.value = false }
            )
        }

    }
}

/**
 * Same behaviour as onVerticalCastClick: the panel opens on every press and lastClick is updated
 * afterwards.
 */
private fun onMediaCastClick(
    lastClick: MutableLongState,
    showCastDialog: MutableState<Boolean>
) {
    val currentTime = System.currentTimeMillis()
    if (currentTime - lastClick.longValue < 300) {
        showCastDialog.value = true
    } else {
        showCastDialog.value = true

    }
    lastClick.longValue = currentTime
}

/**
 * Example: from fullscreen (true), the hint is reset to 0 and the flag becomes false; from false,
 * the hint is untouched and the flag becomes true.
 */
private fun onFullscreenToggle(
    isFullscreen: MutableState<Boolean>,
    showFullscreenHint: MutableIntState
){
    if (isFullscreen.value) {
        showFullscreenHint.intValue = 0
    }

    // 切换全屏状态
    isFullscreen.value = !isFullscreen.value
}
