/*
 * Builds a video player screen in Compose around the ExoPlayer held by a PlayerViewModel, shown
 * through a media3 PlayerView inside AndroidView with PlayerView's own controller turned off.
 * PlayerComposable shows the controls when the caller passes controlsMode 1, while
 * MediaPlayerComposable keeps its own tap-driven control state and also sets screen orientation
 * and system-bar visibility for fullscreen. Both pick a resize mode from orientation, video size
 * and display mode, and copy the player position into the view model once per second while the
 * player is READY. Both draw a spinner or a play button over the video and reuse the top and
 * bottom control bars. The bottom bar moves its slider on that per-second update and seeks only
 * when a drag ends. Both keep the screen on while shown, and on leaving they pause the player and
 * clear that flag.
 */
package com.welbelor.bing.core.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.delay

/**
 * 视频播放器Composable - 公共组件
 */
@RequiresApi(Build.VERSION_CODES.Q)
@SuppressLint("WrongConstant")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerComposable(
    viewModel: PlayerViewModel,
    onTap: () -> Unit,
    onFullscreenToggle: () -> Unit,
    onCastClick: () -> Unit,
    isFullscreen: Boolean,
    controlsMode: Int, // 控制面板显示状态：1=显示
    modifier: Modifier = Modifier
) {
    // The context must itself be an Activity for the cast below. FLAG_KEEP_SCREEN_ON is added on
    // every composition, and adding it again has no further effect; leaving clears it.
    val context = LocalContext.current

    // 保持屏幕常亮
    (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // 监听配置变化（横竖屏切换）
    val configuration = LocalConfiguration.current
    // Keyed on the Configuration object, so a rotation that delivers a new configuration rebuilds
    // the flag; only ORIENTATION_LANDSCAPE counts, so any other orientation value is treated as
    // portrait.
    val isLandscape by remember(configuration) { derivedStateOf { configuration.orientation == Configuration.ORIENTATION_LANDSCAPE } }

    // 读取播放器状态
    val videoSize = viewModel.videoSize.value
    val displayMode = viewModel.displayMode.value
    // 根据横竖屏、视频宽高和显示模式确定resizeMode
    val resizeMode = if (isLandscape) {
        // In landscape the video's shape decides: a 1080x1920 portrait video gets FIXED_HEIGHT and
        // a 1920x1080 one gets FIXED_WIDTH; a 0x0 size fails the height > width test and also gets
        // FIXED_WIDTH.
        if (videoSize.height > videoSize.width) AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT else AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
    } else {
        // In portrait only VideoDisplayMode.FILL crops the video to fill the view (ZOOM); every
        // other display mode letterboxes it with FIT.
        when (displayMode) {
            VideoDisplayMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM   // 屏幕填充
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT         // 视频自适应
        }
    }

    val isPlaying = viewModel.isPlaying.value
    val isBuffering = viewModel.isBuffering.value

    var sliderValue by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    val duration = viewModel.duration.value
    val currentPosition = viewModel.currentPosition.value

    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    var lastClickTime by remember { mutableLongStateOf(0L) }

    val playbackState = viewModel.playbackState.value

    LaunchedEffect(playbackState) {
        // 定时同步播放/控制条时间
        while (viewModel.playbackState.value == Player.STATE_READY) {
            // The wait comes before the copy, so the first position update lands one second after
            // the player reaches READY.
            delay(1000L)
            // While the state is READY, the player's own position is copied into
            // viewModel.currentPosition once per second. The state is checked before each wait, so
            // the loop ends when the state leaves READY. The playbackState key starts it again on
            // the next change.
            viewModel.updatePosition()
        }
    }

    // Portrait shifts the player up by 1 dp; landscape keeps it in place.
    val topOffset = (if (!isLandscape) -1 else 0).dp
    // Width fills the parent and the height follows the aspect ratio, e.g. a 360 dp wide portrait
    // screen gives a 640 dp tall box; every tap on it calls onTap and then toggles playback, so
    // both always happen together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(if (isLandscape) 16f / 9f else 9f / 16f)
            .zIndex(1f)
            .clickable(onClick = {
                onTap()
                viewModel.togglePlayPause()
            })
            .offset(y = topOffset)
    ) {

        // AndroidView 播放
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The factory runs once, so the view starts with the resizeMode of the first
                    // composition; the update block assigns the player and mode again on later
                    // recompositions so a rotation or display-mode change reaches the existing
                    // view.
                    player = viewModel.exoPlayer
                    // With the built-in controller off, all controls come from the composables in
                    // this file.
                    useController = false
                    this.resizeMode = resizeMode
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            update = { playerView ->
                playerView.player = viewModel.exoPlayer
                playerView.resizeMode = resizeMode
            },
            modifier = Modifier.zIndex(1f)
        )

        // Buffering wins over the paused state: the spinner replaces the play button while the
        // player is loading, even if it is also paused.
        if (isBuffering) {
            CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp)
                    .zIndex(3f),
                strokeWidth = 3.dp
            )
        } else if (!isPlaying) {

            // Shown only when not buffering and not playing; its click calls play() directly
            // rather than toggling, so repeated clicks cannot pause.
            IconButton(
                onClick = { viewModel.play() },
                modifier = Modifier
                    .size(128.dp)
                    .zIndex(3f)
                    .align(Alignment.Center)
                    .hoverable(interactionSource)
                    .background(Color.Transparent)
                    .border(width = 4.dp, color = Color.White.copy(alpha = 0.3f), shape = CircleShape)
                    .clip(CircleShape)
            ) {
                // The tint rises from 30% to 50% opacity while a pointer hovers over the button,
                // tracked through the interactionSource passed to hoverable.
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "暂停" else "播放", modifier = Modifier.fillMaxSize(),
                    tint = Color.White.copy(alpha = if (isHovered) 0.5f else 0.3f)
                )

            }

        }
    }

    // 控制条
    if (controlsMode == 1) {
        // At z-index 4 the controls sit above the video (1) and the center overlay (3), and they
        // exist only while the caller passes controlsMode 1.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(4f)
        ) {
            // 顶部控制条
            PlayerTopControls(
                onBackAction = onFullscreenToggle,
                showBack = isFullscreen,
                onCast = onCastClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
            )

            // 底部播放控制条
            PlayerBottomControls(
                viewModel = viewModel,
                isPlaying = isPlaying,
                onPlayPauseToggle = {
                    viewModel.togglePlayPause()
                },
                onFullscreenToggle = onFullscreenToggle,
                showFullscreen = isFullscreen,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }

    // Keyed on Unit, so onDispose runs only when this composable leaves composition; it pauses the
    // player but does not release it.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.exoPlayer.pause()
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * 视频播放器Composable - 公共组件
 */
@RequiresApi(Build.VERSION_CODES.Q)
@SuppressLint("WrongConstant")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaPlayerComposable(
    viewModel: PlayerViewModel,
    videoHeight: Dp,
    onTap: () -> Unit = {},
    onFullscreenToggle: () -> Unit = {},
    onCastClick: () -> Unit = {},
    isFullscreen: Boolean = false,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The cast requires the composition's context to be an Activity; any other context throws
    // ClassCastException.
    val activity = context as Activity

    // 保持屏幕常亮
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // 监听配置变化（横竖屏切换）
    val configuration = LocalConfiguration.current
    val isLandscape by remember(configuration) { derivedStateOf { configuration.orientation == Configuration.ORIENTATION_LANDSCAPE } }
    // Used for the status and navigation bar toggles below, next to the direct WindowCompat calls.
    val systemUIController = rememberSystemUiController()
    // 读取播放器状态
    val videoSize = viewModel.videoSize.value
    val displayMode = viewModel.displayMode.value

    // 控制条状态，为 1 时显示
    var showControls by remember { mutableIntStateOf(0) }

    // 根据视频大小和显示模式确定resizeMode
    val resizeMode = if (isLandscape) {
        // This landscape rule differs from PlayerComposable: a 1080x1920 portrait video gets FIT,
        // while a 1920x1080 one, or a 0x0 size before the first frame, gets FILL and is stretched
        // to the view.
        if (videoSize.height > videoSize.width) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_FILL
    } else {
        when (displayMode) {
            VideoDisplayMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM   // 屏幕填充
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT         // 视频自适应
        }
    }

    val isPlaying = viewModel.isPlaying.value
    val isBuffering = viewModel.isBuffering.value

    var sliderValue by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    val duration = viewModel.duration.value
    val currentPosition = viewModel.currentPosition.value
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    var lastClickTime by remember { mutableLongStateOf(0L) }

    // 点击间隔超过 500ms 时，控制条状态按 0→1→2→0 循环切换
    fun showControlsGo() {
        // States cycle 0→1→2→0 and only 1 shows the control bars, so from 2 it takes two taps to
        // bring them back (2→0, then 0→1).
        val currentTime = System.currentTimeMillis()
        // Taps closer than 500 ms to the last accepted one change nothing, e.g. taps at 1000 ms
        // and 1300 ms advance the state once, and lastClickTime stays 1000.
        if (currentTime - lastClickTime > 500) {
            if (showControls < 2) {
                showControls = showControls + 1
            } else {
                showControls = 0
            }
            lastClickTime = currentTime
        }
        println("屏幕=内=${showControls}")
    }

    fun handleTapGestures() {
        // Called both by a single tap and by the 4-second timer below, so the timer advances the
        // same cycle a tap would.
        showControlsGo()
        // 全屏时隐藏系统UI
        if (isFullscreen) {
            // In fullscreen, bars that a swipe has revealed are hidden again on each accepted or
            // ignored tap, since this runs whatever showControlsGo decided.
            systemUIController.isStatusBarVisible = false
            systemUIController.isNavigationBarVisible = false
        }
    }

    val playbackState = viewModel.playbackState.value

    LaunchedEffect(playbackState) {
        // 只在播放状态为READY时才同步位置
        while (viewModel.playbackState.value == Player.STATE_READY) {
            delay(1000L)
            // Same once-per-second position copy as in PlayerComposable; it stops as soon as the
            // state leaves READY.
            viewModel.updatePosition()
        }
    }
    // Trace: a tap at t sets 1; after 4 s more than 500 ms have passed since t, so
    // handleTapGestures moves it to 2 and the bars hide. The new key 2 restarts this effect, which
    // then does nothing. A tap during the wait changes the key and cancels the pending delay.
    LaunchedEffect(showControls) {
        // 控制条显示 4 秒后自动切换状态
        if (showControls == 1) {
            delay(4000L)
            handleTapGestures()
        }
    }

    // When isFullscreen changes, the previous effect's onDispose (portrait, bars shown) runs first
    // and then this block, so turning fullscreen on briefly restores portrait before requesting
    // landscape.
    DisposableEffect(isFullscreen) {
        activity.window.run {
            if (isFullscreen) {
                // SENSOR_LANDSCAPE lets the sensor choose either landscape direction.
                activity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                systemUIController.isStatusBarVisible = false
                systemUIController.isNavigationBarVisible = false
                // With decor fitting off the content draws behind the bars, which is needed for
                // the video to cover the whole screen once they are hidden.
                WindowCompat.setDecorFitsSystemWindows(this, false)
                WindowCompat.getInsetsController(this, decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    // Hidden bars can be revealed temporarily by a swipe from the edge.
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
                // NEVER keeps the window's content out of the display cutout area while in
                // fullscreen.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            } else {
                // Leaving fullscreen locks the activity to portrait and brings the bars back.
                activity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // 退出全屏：取消沉浸模式
                WindowCompat.setDecorFitsSystemWindows(this, true)
                WindowCompat.getInsetsController(this, decorView).show(WindowInsetsCompat.Type.systemBars())
                attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
        }
        // Runs both before the next isFullscreen value is applied and when the composable leaves,
        // so the activity always ends up in portrait with bars shown on exit.
        onDispose {
            val window = activity.window
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
    // Runs once on entry and after the isFullscreen effect above, because effects start in
    // declaration order. It asks for portrait only when this composable first appears outside
    // fullscreen, so the landscape request above stays in place otherwise. It hides the bars both
    // through the legacy systemUiVisibility flags and through the insets controller.
    DisposableEffect(Unit) {
        activity.window.run {
            // 设置沉浸模式标志
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN

            // 隐藏状态栏和导航栏
            WindowCompat.setDecorFitsSystemWindows(this, false)
            WindowCompat.getInsetsController(this, decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            if (!isFullscreen) activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        onDispose {
            val window = activity.window
            // Clears the legacy visibility flags set on entry, so they do not outlive this
            // composable.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
    }

    Box(
        modifier = (if (isFullscreen) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxWidth()
                .height(videoHeight)
        }).background(Color.Black)
            .zIndex(1f)
            .pointerInput(Unit) {
                // Because onDoubleTap is supplied, onTap fires only after the double-tap timeout
                // passes without a second tap, so a double tap toggles fullscreen without also
                // toggling playback or the control cycle.
                detectTapGestures( // 点击暂停
                    onDoubleTap = {
                        onFullscreenToggle()
                        println("屏幕=点击onDoubleTap")
                    }, onTap = {
                        viewModel.togglePlayPause()
                        handleTapGestures()

                        println("屏幕=单击onDoubleTap")

                    }
                )
            }
    ) {

        // AndroidView 播放
        AndroidView(
            factory = { context ->
                PlayerView(context).apply {
                    // Same wiring as in PlayerComposable: created once, with player and resize
                    // mode reassigned in update.
                    player = viewModel.exoPlayer
                    useController = false
                    this.resizeMode = resizeMode
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            update = { playerView ->
                playerView.player = viewModel.exoPlayer
                playerView.resizeMode = resizeMode
            },
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.TopStart)
                .zIndex(1f)
        )

        if (isBuffering) {
            CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp)
                    .zIndex(3f),
                strokeWidth = 3.dp
            )
        } else if (!isPlaying) {
            // Same overlay rule as above: visible only when paused and not buffering, and it
            // always calls play().
            IconButton(
                onClick = {
                    viewModel.play()
                },
                modifier = Modifier
                    .size(128.dp)
                    .zIndex(3f)
                    .align(Alignment.Center)
                    .hoverable(interactionSource)
                    .background(Color.Transparent)
                    .border(4.dp, Color.White.copy(alpha = 0.3f), CircleShape)
                    .clip(CircleShape)
            ) {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "暂停" else "播放",
                    tint = Color.White.copy(alpha = if (isHovered) 0.5f else 0.3f),
                    modifier = Modifier.fillMaxSize()
                )
            }
        }

        // 控制条
        if (showControls == 1) {
            // Here the controls are inside the video box, so they cover only the video area and
            // appear only in control state 1.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(4f)
            ) {
                // The back action is the fullscreen toggle and is shown only in fullscreen, so
                // pressing back leaves fullscreen rather than the screen.
                PlayerTopControls(
                    onBackAction = onFullscreenToggle,
                    showBack = isFullscreen,
                    onCast = onCastClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                )

                // 底部播放控制条
                PlayerBottomControls(
                    viewModel = viewModel,
                    isPlaying = isPlaying,
                    onPlayPauseToggle = {
                        viewModel.togglePlayPause()
                    },
                    onFullscreenToggle = onFullscreenToggle,
                    showFullscreen = isFullscreen,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                )

            }

        }

    }

    // Separate from the two system-UI effects above; onDispose pauses the player and clears the
    // keep-screen-on flag added on entry.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.exoPlayer.pause()
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * 播放器顶部控制条
 */
@Composable
fun PlayerTopControls(
    onBack: () -> Unit = {},
    onBackAction: () -> Unit = {},
    showBack: Boolean = false,
    onCast: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The weighted Spacer takes all free width, so the cast button stays at the right edge whether
    // or not the back icon is present.
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 返回按钮
        if (showBack) {
            Icon(
                imageVector = Icons.Filled.ArrowBackIosNew,
                contentDescription = "返回",
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp)
                    .size(20.dp)
                    .clickable(onClick = {
                        if (showBack) {
                            onBackAction()
                        } else {
                            onBack()
                        }
                    }),
                tint = Color.White
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        // 投射按钮
        IconButton(
            onClick = onCast, modifier = Modifier
                .size(36.dp) //此容器大小，决定上面icon图标大小
                .clip(CircleShape)
        ) {
            Icon(
                imageVector = Icons.Default.Cast,
                contentDescription = "投射",
                tint = Color.White
            )
        }
    }
}

/**
 * 播放器底部控制条
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerBottomControls(
    viewModel: PlayerViewModel,
    isPlaying: Boolean,
    onPlayPauseToggle: () -> Unit,
    onFullscreenToggle: () -> Unit = {},
    showFullscreen: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Shared with the Slider so its drag and press interactions are tracked in one place.
    val interactionSource = remember { MutableInteractionSource() }

    // Read for the duration label; the slider range comes from the player's own duration instead.
    val duration = viewModel.duration.value

    // 滑块值（用于进度条）
    var sliderValue by remember { mutableStateOf(0f) }
    // While true, the per-second sync leaves sliderValue alone so playback does not pull the thumb
    // away from the user's finger.
    var isDragging by remember { mutableStateOf(false) }
    var isSeeking by remember { mutableStateOf(false) }

    // 计算进度条最大值
    val sliderMax = viewModel.exoPlayer.duration.coerceAtLeast(1L).toFloat()
    // The position the once-per-second sync copies into observable state, so the slider and the
    // time label follow playback.
    val currentPositionKey = viewModel.currentPosition.value

    // 更新进度条位置，但仅在非拖动时更新
    LaunchedEffect(currentPositionKey) {
        // Runs each time the per-second sync changes currentPosition, which is the only trigger
        // besides entry.
        if (!isDragging) {
            // 同步进度条位置
            if (viewModel.exoPlayer.duration > 0) {
                // Slider values are milliseconds, matching the player's position, e.g. 45000f for
                // 45 s.
                sliderValue = viewModel.exoPlayer.currentPosition.toFloat()
            }
        }

    }

    // 视频时长变化后重置状态
    LaunchedEffect(viewModel.exoPlayer.duration) {
        // Runs on entry and whenever the player's duration changes, for example when a new item
        // reports its length; the slider then starts from the player's position.
        sliderValue = viewModel.exoPlayer.currentPosition.toFloat()
    }

    val density = LocalDensity.current
    // Moves the custom thumb 2 dp down from where the slider would place it.
    val thumbOffset = 2.dp

    // Left to right: play/pause, elapsed time, the weighted slider taking all remaining width,
    // total time, fullscreen toggle.
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Calls onPlayPauseToggle; both callers pass the view model's togglePlayPause.
        IconButton(
            onClick = onPlayPauseToggle,
            modifier = Modifier
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.1f), shape = CircleShape)
        ) {
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "暂停" else "播放",
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        Box(
            modifier = Modifier
                .offset(x = 6.dp)
                .width(40.dp)
                .padding(horizontal = 4.dp)
                .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            // Reads the player's position directly during composition; it refreshes because
            // reading currentPosition above recomposes this bar about once per second during
            // playback.
            Text(
                text = viewModel.exoPlayer.currentPosition.formatAsTime(),
                color = Color.White,
                fontSize = 11.sp
            )
        }
        Spacer(modifier = Modifier.width(0.dp))

        Box(modifier = Modifier
            .weight(1f)
            .padding(horizontal = 4.dp)
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center) {
            // The range is 0 to the player's duration in ms, coerced to at least 1, so while
            // duration is still unknown (ExoPlayer reports a negative unset value) the range is
            // 0..1 instead of empty or inverted; a 90 s video gives 0f..90000f.
            Slider(
                value = sliderValue,
                onValueChange = { value ->
                    isDragging = true
                    sliderValue = value
                    isSeeking = true
                    // 拖动过程中不触发seek，只更新UI
                },
                onValueChangeFinished = {
                    // 拖动结束后才触发seek
                    isDragging = false
                    isSeeking = false
                    if (viewModel.exoPlayer.duration > 0) {
                        // The fractional ms are dropped on release, e.g. a drag ending at 45000.7f
                        // seeks to 45000; no seek happens while duration is not positive.
                        viewModel.seekTo(sliderValue.toLong())
                    }
                },
                valueRange = 0f..sliderMax,
                modifier = modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                colors = SliderDefaults.colors(
                    thumbColor = Color.DarkGray,
                    activeTrackColor = Color.LightGray,
                    inactiveTrackColor = Color.White.copy(alpha = 0.0f),
                ),
                interactionSource = interactionSource,
                // 自定义属性
                thumb = {

                    // 滑块指标
                    Box(
                        modifier = Modifier
                            .offset(
                                x = 0.dp,
                                y = thumbOffset
                            )
                            .size(12.dp)
                            .shadow(elevation = 0.dp, shape = CircleShape) // 添加阴影
                            .background(Color.White, CircleShape)
                    )

                },
                track = { sliderState ->
                    SliderDefaults.Track(sliderState = sliderState)
                },
            )
        }

        Spacer(modifier = Modifier.width(0.dp))

        Box(
            modifier = Modifier
                .offset(x = -8.dp)
                .width(40.dp)
                .padding(horizontal = 4.dp)
                .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            // Uses the view model's duration state, e.g. 3_725_000 ms shows "62:05".
            Text(
                text = formatTime(duration),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
        }
        Spacer(modifier = Modifier.width(8.dp))

        // The icon shows exit when showFullscreen is true; the click just forwards to
        // onFullscreenToggle.
        IconButton(
            onClick = onFullscreenToggle,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.1f), shape = CircleShape)
        ) {
            Icon(
                imageVector = if (showFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                contentDescription = if (showFullscreen) "退出全屏" else "全屏",
                modifier = Modifier.size(24.dp),
                tint = Color.White

            )

        }

    }
}

/**
 * 毫秒 转换时间 00:00，负值按 0 处理
 *
 * @return 00:00
 */
fun Long.formatAsTime(): String {
    // Divides to whole seconds and clamps below at 0, e.g. 125_400 ms gives 125 s and "02:05", and
    // -500 gives "00:00".
    val sec = (this / 1000).coerceAtLeast(0)
    return String.format("%02d:%02d", sec / 60, sec % 60)
}

/**
 * 毫秒 转换时间 00:00
 *
 * @param millis 毫秒
 * @return 00:00
 */
fun formatTime(millis: Long): String {
    // Minutes are not wrapped into hours, e.g. 3_725_000 ms gives 3725 s and "62:05".
    return String.format("%02d:%02d", millis / 1000 / 60, (millis / 1000) % 60)
}

/**
 * 以屏幕高度为基准的百分比尺寸
 */
val Number.percent: Dp
    @Composable
    get() {
        val density = LocalDensity.current
        // Multiplies the screen height in dp by the number over 100, e.g. 50.percent on an 800 dp
        // tall screen gives 400f, then passes it through the current Density's Float.toDp
        // conversion.
        return with(density) { (LocalConfiguration.current.screenHeightDp * this@percent.toFloat() / 100).toDp() }
    }
