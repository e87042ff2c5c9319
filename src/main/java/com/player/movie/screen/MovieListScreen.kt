/*
 * Shows a movie list for one category string, loading it page by page, caching movies by id, and
 * letting a horizontal drag dismiss the screen to the home route. MovieListScreen decodes the
 * route argument into a ClassState kept in a MutableState. loadMovieData reads and replaces that
 * state from an IO coroutine and applies results back on the main thread. A derived flag watches
 * the grid's scroll position to request the next page, and a shared Job handle lets each new load
 * cancel the one before it. Drags move an Animatable offset and feed a VelocityTracker, and
 * handleDragEnd then either navigates away or animates back to zero.
 */
package com.player.movie.screen

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.player.movie.component.ClassifyExtendComponent
import java.net.URLDecoder
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.ClassifyState
import com.player.movie.entity.MovieEntity
import com.player.theme.MymovieTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

/**
 * When no provider is present, the default builds a ClassifyState from the application context;
 * the screen provides its own lifecycle-observed instance for the top bar.
 */
val LocalSessionState = compositionLocalOf<ClassifyState> {
    ClassifyState(BaseApplication.mApp.applicationContext)
}

@SuppressLint("CoroutineCreationDuringComposition")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MovieListScreen(
    navController: NavHostController,
    initialClassify: String = "",
) {
    // 状态管理
    val movieCache = remember { mutableMapOf<String, MovieEntity>() }
    val searchHistoryDao = BaseApplication.sdDb.searchHistoryDao()!!
    // The argument is URL-decoded, and text starting with a double quote is parsed as a JSON
    // string literal, so "%22Action%22" becomes "\"Action\"" and then Action; any other decoded
    // text is used as is.
    val data = URLDecoder.decode(initialClassify, "UTF-8").let { if (it.startsWith("\"")) JSON.parseObject(it, String::class.java) else it }
    // remember has no key, so the state is seeded from data only once and is not reset if the
    // argument later changes.
    val stateHolder = remember { mutableStateOf(ClassState(data)) }
    var state by stateHolder
    val gridState = rememberLazyGridState()
    val searchJob = remember { mutableStateOf<Job?>(null) }
    val isUserTyping = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val pullToRefreshState = rememberPullToRefreshState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Created once per composition and registered as a lifecycle observer.
    val sessionState = remember { ClassifyState(context).also { lifecycle.addObserver(it) } }
    // Time of the last paging trigger, read by the one-second check in shouldLoadMore.
    val lastLoadTime = remember { mutableStateOf(0L) }


    // 从缓存获取电影数据
    fun getMovieById(id: String): MovieEntity? {
        // The cache is checked first, then the current results are scanned for an item whose id
        // matches as a string.
        return movieCache[id] ?: state.results.find { it.id.toString() == id }
    }

    // 初始数据加载
    val classify = state.classify
    // The effect restarts when classify changes and cancels the pending one during its 300 ms
    // delay, so rapid changes load page 1 only for the last value; isUserTyping blocks paging
    // while that delay runs.
    LaunchedEffect(classify) {
        if (state.classify.isNotBlank()) {
            isUserTyping.value = true
            delay(300)
            isUserTyping.value = false
            loadMovieData(searchJob, stateHolder, movieCache, 1)
        }
    }

    // 分页加载触发逻辑
    val shouldLoadMore = remember {
        // Recomputed when the grid layout or the snapshot state it reads changes; for example,
        // with 20 items and last visible index 17, 17 >= 20 - 3 is true. The clock check is
        // re-evaluated only when one of those inputs changes.
        derivedStateOf {
            val layoutInfo = gridState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            lastVisible >= totalItems - 3 && // 距离底部3个条目
                    state.hasMore &&
                    !state.isLoading &&
                    !state.isRefreshing&&
                    state.classify.isNotBlank() &&
                    !isUserTyping.value &&
                    System.currentTimeMillis() - lastLoadTime.value > 1000 // 1秒防抖
        }
    }

    // The effect restarts each time the flag flips, and only the true case loads. loadMovieData
    // returns as soon as it launches its job, so the timestamp is taken right after the request
    // starts.
    LaunchedEffect(shouldLoadMore.value) {
        if (shouldLoadMore.value) {
            loadMovieData(searchJob, stateHolder, movieCache, state.currentPage)
            lastLoadTime.value = System.currentTimeMillis()
        }
    }

    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Used for the distance rule in handleDragEnd; on a 1080 px wide screen with threshold 0.25, a
    // drag past 270 px dismisses.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    val threshold = 0.25f
    // Only the number is used later, compared directly with the tracker's horizontal velocity in
    // pixels per second.
    val velocityThreshold = 4000.dp  // 速度阈值
    val animatable = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // 添加透明状态管理
    var isTranslucent by remember { mutableStateOf(false) }
    // The cast needs the composition's context to be an Activity; otherwise it throws
    // ClassCastException.
    val activity = context as Activity
    // 控制透明效果开关
    LaunchedEffect(isTranslucent) {
        // Translucency is applied on the main thread each time the flag changes.
        withContext(Dispatchers.Main) {
            updateTranslucent(activity, isTranslucent)
        }
    }


    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // One tracker is obtained per pointerInput block, reused across gestures and
                // cleared in handleDragEnd.
                val velocityTracker = VelocityTracker.obtain()
                detectDragGestures(onDragStart = {
                    // 开始滑动时启用透明效果
                    isTranslucent = true
                }, onDragEnd = {
                    scope.launch {
                        handleDragEnd(
                            velocityTracker, animatable,
                            screenWidthPx, threshold, velocityThreshold
                            , navController, "MovieHomeScreen","MovieListScreen"
                            , isTranslucent
                        )
                    }
                }) { change, dragAmount ->
                    change.consume()
                    // A MOVE event is built from the pointer position with the current time, so
                    // the platform tracker can estimate velocity. It is recycled right after being
                    // added.
                    val motionEvent = MotionEvent.obtain(
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        MotionEvent.ACTION_MOVE,
                        change.position.x,
                        change.position.y,
                        0
                    )
                    velocityTracker.addMovement(motionEvent)
                    motionEvent.recycle() // 释放资源

                    scope.launch {
                        // Each drag delta launches its own coroutine that snaps the offset.
                        handleDrag(animatable, dragAmount)
                    }
                }
            }, contentAlignment = Alignment.TopStart
    ){
        MymovieTheme (false){
            Scaffold(
                topBar = {
                    CompositionLocalProvider(LocalSessionState provides sessionState) {
                        // The decoded text goes to ClassifyExtendComponent unless it starts with
                        // "{", in which case an empty string is passed instead.
                        Column { ClassifyExtendComponent(navController, if (data.startsWith("{")) "" else data) }
                    }
                }
            ) { innerPadding ->
                MovieListPaddingContent(
                    movieCache,pullToRefreshState,stateHolder,searchJob,gridState,navController
                )(innerPadding)
            }
        }
    }


}

// 加载更多指示器
@Composable
fun LoadingFooter(
    isLoading: Boolean,
    isError: Boolean,
    onRetry: () -> Unit
) {
    // A fixed-height footer, so the grid's end does not jump in size between its states.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .height(56.dp),
        contentAlignment = Alignment.Center
    ) {
        // Loading wins over error; when neither is set, the hint text is shown.
        when {
            isLoading -> CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                strokeWidth = 2.dp
            )
            isError -> Text(
                "加载失败，点击重试",
                modifier = Modifier.clickable(onClick = onRetry),
                color = MaterialTheme.colorScheme.error
            )
            else -> Text(
                "上拉加载更多",
                color = MaterialTheme.colorScheme.secondary
            )
        }
    }
}

// 错误状态视图
@Composable
fun ErrorState(onRetry: () -> Unit) {
    // A full-screen centered message with a single retry button that calls onRetry.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("加载失败，请重试")
        Spacer(modifier = Modifier.height(16.dp))
        Button(onClick = onRetry) { Text("重试") }
    }
}

// 加载数据
fun loadMovieData(
    searchJob: MutableState<Job?>,
    stateHolder: MutableState<ClassState>,
    movieCache: MutableMap<String, MovieEntity>,
    page: Int,
    isLoadMode: Boolean = false
) {
    var state by stateHolder
    // A blank category returns early without changing the state.
    if (state.classify.isBlank()) return
    // In load mode isRefreshing is set instead of isLoading; shouldLoadMore is false while either
    // one is set.
    state = if (isLoadMode) state.copy(isRefreshing = true) else state.copy(isLoading = true)

    // Cancelling the previous job means only the most recent request goes on to apply its results.
    searchJob.value?.cancel()
    // The job runs in a new IO scope that is not tied to the composition, so leaving the screen
    // does not cancel it.
    searchJob.value = CoroutineScope(Dispatchers.IO).launch {
        try {
            // Collects the current results whose ids are already in the cache.
            val cachedResults = state.results.filter {
                movieCache.containsKey(it.id.toString())
            }
            // For page 1, any cached match skips the network, so reloading page 1 after a
            // successful load reuses the results already held.
            if (page == 1 && cachedResults.isNotEmpty()) {
                // 使用缓存数据
                withContext(Dispatchers.Main) {
                    applyCachedResults(cachedResults, stateHolder)
                }
                return@launch // 跳过网络请求
            }

            // Requests the category with an empty first argument and the given page number.
            val call = RequestUtils.getMovieInstance().getCategoryList("",state.classify,page)
            val response = call.awaitResponse()

            if (response.isSuccessful) {
                val resultBody = response.body()
                println("错误=1=" + resultBody?.data)
                // The body's data is serialized back to JSON and parsed as a MovieEntity list;
                // null data gives an empty list.
                val movies: List<MovieEntity> =
                    resultBody?.data?.let {
                        JSON.parseArray(
                            JSON.toJSONString(it),
                            MovieEntity::class.java
                        )
                    } ?: emptyList()
                // 更新缓存
                movies.forEach { movie ->movieCache[movie.id.toString()] = movie }
                println("错误=2=" + movies.size)
                println("错误=3=" + state)
                withContext(Dispatchers.Main) {
                    // Results are applied on Main, because the state is read by composition.
                    applyLoadedPage(movies, page, stateHolder)
                }
            } else withContext(Dispatchers.Main) { markLoadFinished(stateHolder) }
        } catch (e: Exception) {
            // Both a failed response and a thrown exception end in markLoadFinished on the main
            // thread.
            Log.e("Network", "Load failed", e)
            withContext(Dispatchers.Main) {
                markLoadFinished(stateHolder)
            }
        }
    }
}

fun updateTranslucent(activity: Activity, isTranslucent: Boolean) {
    // Passes the flag straight to the activity's setTranslucent.
    activity.setTranslucent(isTranslucent)
}

suspend fun handleDrag(animatable: Animatable<Float, AnimationVector1D>, dragAmount: Offset) {
    // The offset follows horizontal movement and is clamped at zero, so dragging left past the
    // start has no effect.
    animatable.snapTo((animatable.value + dragAmount.x).coerceAtLeast(0f))
}

suspend fun handleDragEnd(
    velocityTracker: VelocityTracker, animatable: Animatable<Float, AnimationVector1D>,
    screenWidthPx: Float, threshold: Float, velocityThreshold: Dp,
    navController: NavController, targetRoute: String, currentRoute: String, isTranslucent: Boolean
) {
    // Units of 1000 make xVelocity come out in pixels per second.
    velocityTracker.computeCurrentVelocity(1000)
    // Either rule is enough: an offset past the fraction of screen width, or a velocity above the
    // threshold, such as 300 px on a 1080 px screen or 4500 px/s.
    if (animatable.value > screenWidthPx * threshold || velocityTracker.xVelocity > velocityThreshold.value) {
        // Popping up to currentRoute inclusively removes the list screen from the back stack
        // before the target route opens.
        navController.navigate(targetRoute) { popUpTo(currentRoute) { inclusive = true } }
    } else animatable.animateTo(0f)
    // Clearing the tracker keeps the next gesture from mixing in this gesture's samples.
    velocityTracker.clear()
}
