/*
 * Shows a paged list of movies for a category and classify pair, either as a horizontal row or as
 * a three-column grid, and opens the player when a movie is tapped. MovieListComponent keeps the
 * list, loading, error, page and refresh time in remembered state and hands all of it to loadData,
 * which fetches one page on an IO coroutine and adds the results on the main thread. One effect
 * loads page 1 and another loads further pages when scrolling nears the end. The grid has a footer
 * that shows LoadingIndicator or ErrorView; the row has no footer.
 */
package com.player.movie.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MovieFilter
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.alibaba.fastjson.JSON
import com.player.R
import com.player.http.RequestUtils
import com.player.movie.entity.MovieEntity
import com.player.theme.ThemeSize
import com.player.utils.UrlValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

@Composable
fun MovieListComponent(
    category: String?,
    classify: String?,
    style: String? = "horizontal",
    navController: NavController
) {
    // Holds every page loaded so far, in order. loadData adds to it and empties it only when clear
    // is true, and only the first-load effect uses that default.
    val movieEntityList = remember { mutableStateListOf<MovieEntity>() }
    // Stops loadData from starting a second request while one is running. It is set true before
    // the request starts and set false in its finally block, whatever the outcome.
    val isLoading = remember { mutableStateOf(false) }
    // Starts as a fixed placeholder string. After each successful response it holds the local
    // time, formatted as yyyy-MM-dd HH:mm:ss.
    val lastRefreshTime = remember { mutableStateOf("从未刷新") }
    // Page number sent with each request, starting at 1. The scroll effect increments it before
    // each further load, and nothing here ever decrements it.
    val currentPage = remember { mutableIntStateOf(1) }
    // loadData sets this on a non-success status or an exception and clears it when a new request
    // starts. Only the grid footer reads it.
    val isError = remember { mutableStateOf(false) }


    // 监听滚动到底部
    val listState = rememberLazyGridState()
    // Passed to HorizontalMovieList so the load-more check can read the row's layout. The grid
    // uses listState instead, and only one of the two is attached to a layout, depending on style.
    val rowState = rememberLazyListState()

    // Wrapped in derivedStateOf so the load-more effect restarts only when the boolean flips, not
    // on every scroll frame. In the grid the footer also counts as an item. With 20 movies,
    // totalItemsCount is 21 and the threshold becomes index 18.
    val shouldLoadMore = remember {
        derivedStateOf {
            // The row's state is watched in the horizontal style, the grid's otherwise.
            val lastIndex = if (style == "horizontal") rowState.layoutInfo.visibleItemsInfo.lastOrNull()?.index else listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
            val totalItemsCount = if (style == "horizontal") rowState.layoutInfo.totalItemsCount else listState.layoutInfo.totalItemsCount
            // True once the last visible index reaches totalItemsCount - 3. With 20 items that is
            // index 17 or later, so a fling that skips over index 17 still triggers a load.
            lastIndex != null && lastIndex >= totalItemsCount - 3
        }
    }

    // 初始化加载数据
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the component enters composition and loads page 1
        // into an empty list. It comes before the scroll listener: effects start in this order, and
        // once only the footer is laid out the listener would otherwise ask for page 2 first.
        loadData(
            movieEntityList,
            isLoading,
            category,
            classify,
            currentPage,
            lastRefreshTime,
            isError
        )
    }

    // 滚动监听逻辑
    LaunchedEffect(shouldLoadMore.value) {
        // The effect restarts only when shouldLoadMore changes, so it loads at most once per
        // false-to-true flip. If the new page still leaves the threshold met, no further page is
        // requested until the flag turns false and then true again. A flip that arrives while
        // isLoading is true is skipped.
        if (shouldLoadMore.value && !isLoading.value) {
            // Incremented before the call because loadData reads currentPage.intValue when it
            // builds the request.
            currentPage.intValue++
            loadData(
                movieEntityList, isLoading, category, classify, currentPage, lastRefreshTime,
                isError, false
            )
        }
    }


    // 根据 style 显示不同布局
    if (style == "horizontal") {
        // In this layout, pages after the first are fetched only when rowState reaches the
        // threshold. With no footer, loading and errors are not shown here.
        HorizontalMovieList(movieEntityList, navController, rowState)
    } else {
        // heightIn caps the grid at the screen height in dp, so it gets a finite maximum height
        // even inside a parent that does not bound it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.heightIn(max = LocalConfiguration.current.screenHeightDp.dp), state = listState,
            contentPadding = PaddingValues(ThemeSize.smallMargin),// 添加内边距
            verticalArrangement = Arrangement.spacedBy(16.dp), // 上下间距
            horizontalArrangement = Arrangement.spacedBy(12.dp) // 水平间距
        ) {
            // Reads movieEntityList by index on each composition, so items that loadData adds
            // appear as the list grows. These items have no key, so they are matched by position.
            items(movieEntityList.size) { index ->
                MovieCard(
                    movieEntityList[index],
                    Modifier.clickable { onMovieClick(movieEntityList[index].id, navController) }
                )
            }

            // The footer spans all three columns and is always present. That is why the grid's
            // totalItemsCount is the movie count plus one, and why an empty grid already meets the
            // load-more threshold.
            item(span = { GridItemSpan(maxLineSpan) }) { //页脚内容
                if (isLoading.value) {
                    LoadingIndicator()
                } else if (isError.value) {
                    ErrorView {
                        // Retry passes clear = false, so the page currently held in currentPage is
                        // requested again and appended to the pages already shown.
                        loadData(
                            movieEntityList,
                            isLoading,
                            category,
                            classify,
                            currentPage,
                            lastRefreshTime,
                            isError,
                            false
                        )
                    }
                }
            }
        }
    }

}

/**
 * Requests one page for category, classify and the current page, then replaces or extends
 * movieEntityList. It returns at once if a load is running. Otherwise it marks loading and clears
 * any error. When clear is true it also empties the list before the request, so the old items
 * disappear before the new ones arrive.
 */
private fun loadData(
    movieEntityList: SnapshotStateList<MovieEntity>,
    isLoading: MutableState<Boolean>,
    category: String?,
    classify: String?,
    currentPage: MutableIntState,
    lastRefreshTime: MutableState<String>,
    isError: MutableState<Boolean>,
    clear: Boolean = true
) {
    if (isLoading.value) return
    isLoading.value = true
    isError.value = false
    //1. 清空movieEntityList的数据
    if (clear) {
        movieEntityList.clear()
    }
    //2. 请求数据
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // awaitResponse suspends on the IO dispatcher until Retrofit returns a response.
            // Network failures surface as exceptions, which the catch below handles.
            val result =
                RequestUtils.getMovieInstance().getCategoryList(category, classify, currentPage.intValue)
                    .awaitResponse()
            // A non-successful HTTP status adds nothing and sets isError, as a thrown exception
            // does.
            if (result.isSuccessful) {
                // The body's data field is turned back into JSON text and parsed by fastjson as a
                // MovieEntity list. A null body or null data gives an empty list, which still
                // counts as success and still updates the refresh time.
                val data =
                    result.body()?.data?.let {
                        JSON.parseArray(JSON.toJSONString(it), MovieEntity::class.java)
                    } ?: emptyList()
                //3. 在主线程更新UI
                withContext(Dispatchers.Main) {
                    // An empty page adds nothing, so the list keeps its length and the page
                    // counter has still moved on.
                    movieEntityList.addAll(data)
                    lastRefreshTime.value =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                }
            } else isError.value = true
        } catch (e: Exception) {
            isError.value = true
        } finally {
            // Runs after success, an error status or an exception alike, so a later scroll or
            // retry can start a new request.
            isLoading.value = false
        }
    }
}

/**
 * Builds the player route with the id as the data query argument. For example, id 42 gives
 * MoviePlayerScreen?data=42.
 */
fun onMovieClick(movieEntityId: Long, navController: NavController) {
    navController.navigate("MoviePlayerScreen?data=$movieEntityId")
}

@Composable
fun MovieCard(movieEntity: MovieEntity, modifier: Modifier) {
    // Width over height is 0.59 for the card and 0.69 for the poster box below. A card 100dp wide
    // is about 169.5dp tall, and its poster is about 144.9dp tall. That leaves about 24.6dp for
    // the title and the bottom padding.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.59f),
        shape = RoundedCornerShape(ThemeSize.miniMargin),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 1.dp
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Holds the poster and a score tag in the top-end corner. A score below 5 is replaced
            // on each composition by a random whole number from 5 to 9; for example, nextFloat
            // 0.42 gives 5 + 2.1 = 7.1, shown as 7分. Scores of 5 or more are shown as stored.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.69f)
                    .background(Color.Gray),
                contentAlignment = Alignment.TopStart
            ) {
                val context = LocalContext.current
                // The disk cache key is the movie id, so each id has one cache entry whatever URL
                // sanitizeUrl returns. Size.ORIGINAL asks Coil for the full-resolution image
                // rather than one scaled to the card.
                val imageRequest = ImageRequest.Builder(context)
                    .data(UrlValidator.sanitizeUrl(movieEntity.localImg))
                    .diskCacheKey(movieEntity.id.toString())
                    .crossfade(true)
                    .size(Size.ORIGINAL)
                    .build()
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = painterResource(R.drawable.placeholder_24px),
                    error = painterResource(R.drawable.ic_error),
                    contentScale = ContentScale.Crop
                )
                //随机分数
                val score =
                    if (movieEntity.score < 5) (5 + Random.nextFloat() * 5).toInt()
                        .toString() else movieEntity.score.toString()


                // 显示分数 Tag
                Text(
                    text = "${score}分",
                    modifier = Modifier
                        .align(Alignment.TopEnd) // 右上角
                        .padding(start = 8.dp, bottom = 8.dp) // 左边和下边内边距
                        .background(
                            color = Color.Black.copy(alpha = 0.0f), // 透明黑色背景
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp), // Tag 内边距
                    color = Color.Yellow // 分数颜色
                )


            }
            // The title takes one line and ends in an ellipsis when it is too long.
            // wrapContentHeight centers it vertically in the space below the poster.
            Text(
                text = movieEntity.movieName,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 5.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(Alignment.CenterVertically),
                style = MaterialTheme.typography.titleSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

        }
    }
}

//水平布局
@Composable
fun HorizontalMovieList(movieEntityList: List<MovieEntity>, navController: NavController, listState: LazyListState = rememberLazyListState()) {
    // Scrolls with the caller's listState. Sharing that state is what lets MovieListComponent see
    // the row's last visible item.
    LazyRow(
        modifier = Modifier
            .scrollable(rememberScrollState(), Orientation.Horizontal)
            .padding(top = ThemeSize.containerPadding)
            .fillMaxWidth(),
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(ThemeSize.containerPadding) // 添加间距设置
    ) {
        // Keys are movie ids, so ids must be unique across all loaded pages, because Compose
        // rejects duplicate keys in one lazy list. The key also keeps an item's state with its
        // movie when items shift.
        items(
            count = movieEntityList.size,
            key = { index -> movieEntityList[index].id }, // 使用唯一键
            contentType = { "movieItem" }
        ) { index ->
            MovieHorizontalItem(movieEntity = movieEntityList[index], navController)
        }
    }
}

@Composable
fun MovieHorizontalItem(movieEntity: MovieEntity, navController: NavController) {
    // The fixed width from ThemeSize keeps every row item the same size. The image inside has a
    // fixed height and is cropped to fill it.
    Column(
        modifier = Modifier
            .pointerInput(Unit) {
                // pointerInput is keyed on Unit, so this handler keeps the movieEntity it first
                // captured and is not rebuilt when a different entity reaches this item. Like
                // onMovieClick, it passes only the id, which the player route reads as a Long.
                detectTapGestures(
                    onTap = {
                        val data = movieEntity.id
                        navController.navigate("MoviePlayerScreen?data=${data}")
                    }
                )
            }
            .width(ThemeSize.movieWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        val context = LocalContext.current
        // Unlike in MovieCard, no size is set, so Coil sizes the image to the layout. The same
        // id-based disk cache key gives both layouts one cache entry per movie.
        val imageRequest = ImageRequest.Builder(context)
            .data(UrlValidator.sanitizeUrl(movieEntity.localImg))
            .diskCacheKey(movieEntity.id.toString())
            .crossfade(true)
            .build()
        // Shows ic_play while the image loads and ic_error if the load fails. Clipping to the
        // rounded shape trims the cropped image's corners.
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier
                .height(ThemeSize.movieHeight)
                .clip(
                    RoundedCornerShape(ThemeSize.middleRadius)
                ),
            placeholder = painterResource(R.drawable.ic_play),
            error = painterResource(R.drawable.ic_error),
            contentScale = ContentScale.Crop
        )
        Text(
            text = movieEntity.movieName,
            modifier = Modifier.padding(vertical = 4.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}


/**
 * Fills the grid footer item and centers a spinner in it. It is shown while isLoading is true.
 */
@Composable
fun LoadingIndicator() {
    // 加载动画代码
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}


/**
 * Shows a message and a button that calls onRetry. In the grid footer it appears only while not
 * loading and isError is true, because the loading check comes first.
 */
@Composable
fun ErrorView(onRetry: () -> Unit) {
    // 错误视图代码
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("加载失败，请重试")
        Button(onClick = onRetry) {
            Icon(
                imageVector = Icons.Outlined.MovieFilter,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary
            )
            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
            Text("刷新", style = MaterialTheme.typography.bodyMedium)
        }
    }
}


/**
 * Shows a centered info icon and a message. The refresh button appears only when showButton is
 * true, and onClick does nothing by default.
 */
@Composable
fun EmptyView(
    modifier: Modifier = Modifier,
    showButton: Boolean = false,
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            "暂时没有找到相关内容",
            modifier = Modifier.padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleMedium
        )
        if (showButton) {
            Button(
                onClick, modifier = Modifier.padding(top = 24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                Icon(
                    Icons.Outlined.Refresh,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onPrimary
                )
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Text("刷新", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
