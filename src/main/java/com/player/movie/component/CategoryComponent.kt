/*
 * Shows a three-column grid of movies for one category and classify pair, fetching page 1 when the
 * composable first enters composition and letting the user reload from a footer. The composable
 * owns all state (movie list, loading and error flags, refresh time, page number) through remember
 * and passes those holders to loadData, which changes them so the grid recomposes. The first load
 * uses an enqueue callback, while retries use a coroutine with awaitResponse. Both turn the
 * response's data field into MovieEntity objects by serialising it to JSON and parsing it back.
 */
package com.player.movie.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.alibaba.fastjson.JSON
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

//电影分类界面
@Composable
fun CategoryComponent(category: String, classify: String, navController: NavController) {
    //电影信息集合
    val movieEntityList = remember { mutableStateListOf<MovieEntity>() }
    // 状态管理
    val isLoading = remember { mutableStateOf(false) }
    val isError = remember { mutableStateOf(false) }
    val lastRefreshTime = remember { mutableStateOf("从未刷新") }
    // loadData reads this as the page to request, and nothing in this code changes it, so retries
    // ask for page 1.
    val currentPage = remember { mutableIntStateOf(1) }

    val scrollState = rememberLazyListState()
    println("错误1CategoryComponent")
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        println("错误2CategoryComponent")
        // heightIn caps the grid at the screen height in dp, which gives the lazy grid a bounded
        // height inside the Column.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .heightIn(max = LocalConfiguration.current.screenHeightDp.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),   // 垂直间距 16dp
            horizontalArrangement = Arrangement.spacedBy(12.dp) // 水平间距 12dp
        ) {
            items(movieEntityList.size) { index ->
                MovieCard(
                    movieEntityList[index],
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.6f)   // 高度为宽度的 1.67 倍，即高 : 宽 = 5 : 3
                        .clickable {onMovieClick(movieEntityList[index].id,navController)}
                )
            }
            // Spanning all three columns keeps this footer on its own row after the last card.
            item(span = { GridItemSpan(3) }) {
                // loadData is called with reset left at its default of true, so a retry clears the
                // list before fetching.
                val onRetry = {
                    loadData(
                        list = movieEntityList,
                        isLoading = isLoading,
                        category = category,
                        classify = classify,
                        currentPage = currentPage,
                        lastRefreshTime = lastRefreshTime,
                        isError = isError
                    )
                }
                when {
                    // The order of these branches matters: an error wins even when the list is
                    // empty, and the spinner shows only while no cards are present.
                    isError.value -> ErrorView(onRetry = onRetry)
                    movieEntityList.isEmpty() && isLoading.value -> LoadingIndicator()
                    // If the list is empty and no load is running, for example because the first
                    // response held no data, this view's button calls onRetry.
                    movieEntityList.isEmpty() -> EmptyView(showButton = true, onClick = onRetry)
                }
                Row(
                    modifier = Modifier
                        .height(80.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                }
            }
        }
    }
    LaunchedEffect(Unit){
        // Retrofit on Android delivers these callbacks on the main thread, so the list is appended
        // directly. isLoading holds off a retry until this first page is in.
        isLoading.value = true
        RequestUtils.getMovieInstance().getCategoryList(category,classify,1).enqueue(object : Callback<ResultEntity>{
            override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                val data: ResultEntity? = response.body()
                // A null body or null data falls back to an empty list, so addAll adds nothing and
                // the loading flag is still cleared.
                val dataEntity: Any = data?.data ?: emptyList<MovieEntity>()
                // The data field is untyped, so it is written back to JSON text and parsed as an
                // array to get typed MovieEntity objects.
                val jsonString = JSON.toJSONString(dataEntity)
                movieEntityList.addAll(JSON.parseArray(jsonString, MovieEntity::class.java))
                isLoading.value = false
            }
            override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
               println("错误CategoryComponent")
               // Only the loading flag is cleared here and isError stays false, so the footer
               // shows the empty view with its retry button.
               isLoading.value = false
            }
        })
    }
}

/**
 * 加载分类电影数据
 *
 * @param list MutableList<MovieEntity> 存储电影数据的列表
 * @param isLoading MutableState<Boolean> 加载状态标识
 * @param category String 电影类别
 * @param classify String 电影分类
 * @param currentPage MutableIntState 当前页码
 * @param lastRefreshTime MutableState<String> 最后刷新时间
 * @param isError MutableState<Boolean> 错误状态标识
 * @param reset Boolean 是否重置列表 (默认true)
 */
private fun loadData(
    list: MutableList<MovieEntity>,
    isLoading: MutableState<Boolean>,
    category: String,
    classify: String,
    currentPage: MutableIntState,
    lastRefreshTime: MutableState<String>,
    isError: MutableState<Boolean>,
    reset: Boolean = true
) {
    // This guard stops overlapping requests: a second call while one is running, such as a
    // repeated tap, returns at once.
    if (isLoading.value) return
    isLoading.value = true
    isError.value = false

    // The list is cleared before the coroutine starts, so the grid empties at once and the footer
    // shows the loading indicator.
    if (reset) list.clear()

    CoroutineScope(Dispatchers.IO).launch {
        try {
            val response = RequestUtils.getMovieInstance().getCategoryList(category, classify, currentPage.intValue).awaitResponse()

            // A non-2xx response neither adds data nor sets isError, so once the finally block
            // clears isLoading, the empty view appears.
            if (response.isSuccessful) {
                val data = response.body()?.data?.let {
                    JSON.parseArray(JSON.toJSONString(it), MovieEntity::class.java)
                } ?: emptyList()

                withContext(Dispatchers.Main) {
                    list.addAll(data)
                    // The time is formatted as hours, minutes and seconds, for example 14:05:09.
                    lastRefreshTime.value = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
                        .format(Date())
                }
            }
        } catch (e: Exception) {
            // Any exception from the call or from JSON parsing sets this flag, which makes the
            // footer show ErrorView.
            isError.value = true
        } finally {
            // This runs on success, non-2xx and exception alike, so the guard at the top lets the
            // next retry through.
            isLoading.value = false
        }
    }
}
