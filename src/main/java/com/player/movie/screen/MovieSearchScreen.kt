/*
 * Runs a movie search screen in Compose. Typing changes the keyword in a shared SearchState, and
 * after a 300 ms debounce loadData requests page 1. Scrolling near the end of the grid raises a
 * derived flag that requests the next page. loadData sets the loading flags, cancels the previous
 * request, fetches on the IO dispatcher, saves the keyword to search history after a page-1
 * success and writes results back on the main thread. When the keyword is blank, and once at
 * start, the history list is loaded from SearchHistoryDao.
 */
package com.player.movie.screen

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import com.player.movie.dao.SearchHistoryDao
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController

import com.alibaba.fastjson.JSON
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieSearchHistoryEntity
import com.player.theme.ThemeSize
import com.player.theme.MymovieTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.awaitResponse

/**
 * Keeps every piece of screen state in remembered MutableState holders and passes the holders
 * themselves, not their values, to the top bar, the content and loadData, so code outside
 * composition can write back. The keyword parameter only seeds the first state.
 */
@Composable
fun MovieSearchScreen(
    navController: NavController,
    keyword: String = ""
) {

    val db = BaseApplication.sdDb
    // The !! throws at composition if the database returns no DAO.
    val searchHistoryDao = db.searchHistoryDao()!!
    //记录上一次的keyword
    val previousKeywordHolder = remember { mutableStateOf("") }
    // Delegates to the holder, so this assignment is seen by anything else holding
    // previousKeywordHolder, such as the top bar.
    var previousKeyword by previousKeywordHolder


    // loadData replaces the whole SearchState with copies through this holder, and every reader
    // recomposes from it.
    val searchStateHolder = remember {
        mutableStateOf(SearchState(keyword = keyword))
    }
    var searchState by searchStateHolder
    val listState = rememberLazyGridState()
    val history = remember { mutableStateOf<List<MovieSearchHistoryEntity>>(emptyList()) }

    // 加载状态控制
    val coroutineScope = rememberCoroutineScope()
    // Holds the running request so that the next loadData call can cancel it before starting
    // another.
    val searchJob = remember { mutableStateOf<Job?>(null) }
    // 用户是否正在输入（防抖期间）
    val isUserTyping = remember { mutableStateOf(false) }
    // Time in milliseconds of the last scroll-triggered load. It starts at 0, so the first check
    // of the one-second throttle always passes.
    var lastLoadTime by remember { mutableStateOf(0L) }
    val pullToRefreshState = rememberPullToRefreshState()
    // 滚动事件处理
    val shouldLoadMore = remember {
        // Re-evaluates only when a state it reads changes: the grid layout, searchState,
        // isUserTyping or lastLoadTime. System.currentTimeMillis is not a state, so the throttle
        // is only re-checked on one of those changes.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            val totalItems = layoutInfo.totalItemsCount

            println("正确=1=$lastVisibleIndex")
            println("正确=2=$totalItems")

            // Example: with 40 items, a last visible index of 37 gives 37 >= 37, so loading can
            // start, while index 36 does not.
            lastVisibleIndex >= (totalItems - 3) &&
                    searchState.hasMore &&
                    !searchState.isLoading &&
                    !searchState.isLoadingMore &&
                    !searchState.isRefreshing &&
                    searchState.keyword.isBlank().not() &&
                    !isUserTyping.value &&
                    (System.currentTimeMillis() - lastLoadTime) > 1000

        }
    }


    // 搜索词变化
    LaunchedEffect(searchState.keyword) {
        // 更新最后缓存的keyword
        if (searchState.keyword != previousKeyword) {
            previousKeyword = searchState.keyword
        }
        // A blank keyword stops here, clears the results and shows the search history again.
        if (searchState.keyword.isBlank()) {
            searchState = searchState.copy(results = emptyList(), isError = false)
            // withContext runs the history query on IO and returns its value from the effect,
            // ending it before the debounce.
            return@LaunchedEffect withContext(Dispatchers.IO) { loadRecentHistory(searchHistoryDao, history) }
        }
        // The effect is keyed on the keyword, so each keystroke cancels the pending delay and
        // restarts it. Only a keyword left unchanged for 300 ms reaches loadData. isUserTyping
        // blocks load-more during the wait.
        isUserTyping.value = true
        delay(300) // 防抖
        isUserTyping.value = false
        // Page 1 without append mode replaces the list, and it sets isLoading, which blocks
        // load-more until it finishes.
        loadData(searchJob, searchStateHolder, searchHistoryDao, 1)
        println("正确1")
    }

    // 数据变化时滚动到顶部
    LaunchedEffect(searchState.results) {
        // Each new non-empty first page jumps back to the first item; appended pages keep the
        // position.
        if (searchState.results.isNotEmpty() && searchState.currentPage == 1) {
            listState.scrollToItem(0)
        }
    }

    // 监听滚动加载
    LaunchedEffect(shouldLoadMore.value) {
        // The effect is keyed on the Boolean, so it also runs when the flag turns false. The check
        // keeps a load to the false-to-true change.
        if (shouldLoadMore.value) {
            // loadData only launches a job and returns at once, so lastLoadTime is set as the
            // request starts, not when it ends.
            loadData(searchJob, searchStateHolder, searchHistoryDao, searchState.currentPage + 1, true)
            println("正确2")
            lastLoadTime = System.currentTimeMillis()
        }
    }

    // 初始加载
    LaunchedEffect(Unit) {
        // The keyword effect also runs on first composition. If this request is still loading when
        // its 300 ms debounce ends, that second call returns early because isLoading is set.
        if (searchState.keyword.length > 0) {
            loadData(searchJob, searchStateHolder, searchHistoryDao, 1)
            println("正确3")
        }
        // History is read on IO in the screen's scope, off the main thread.
        coroutineScope.launch(Dispatchers.IO) {
            loadRecentHistory(searchHistoryDao, history)
        }

    }

    MymovieTheme {
        // SearchBarContent is called here and the function it returns is invoked at once inside
        // the topBar slot.
        Scaffold(
            topBar = { SearchBarContent(searchHistoryDao, searchStateHolder, previousKeywordHolder, searchJob)() }, content = {

                Column(
                    modifier = Modifier.padding(it)

                ) {
                    //搜索历史
                    SearchContent(searchStateHolder, listState, navController, coroutineScope, searchJob, searchHistoryDao, history)
                }

            }
        )
    }
}

/**
 * Holds no state. Each edit goes to onKeywordChange, and a search starts from either the
 * keyboard's Search action or the icon button. A spinner fills the trailing slot while isLoading
 * is true.
 */
@Composable
fun SearchBox(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    onSearch: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .background(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(4.dp)
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            value = keyword,
            onValueChange = {
                onKeywordChange(it)
            },
            singleLine = true,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 0.dp, vertical = 0.dp),
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                lineHeight = 20.sp
            ),
            shape = RoundedCornerShape(ThemeSize.middleAvater),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            placeholder = {
                Text(text = "搜索")
            },
            trailingIcon = {
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp
                    )
                }
            },
        )

        // Disabled for a blank keyword. The keyboard Search action is not gated this way.
        IconButton(
            onClick = onSearch,
            enabled = keyword.isNotBlank(),
            modifier = Modifier
                .size(32.dp)
        ) {
            Icon(Icons.Default.Search, contentDescription = "搜索")
        }
    }
}

/**
 * Lays out a title above a horizontal row of past keywords, handing the tapped keyword to
 * onSearch.
 */
@Composable
fun SearchHistory(searchHistory: List<MovieSearchHistoryEntity>, onSearch: (String) -> Unit) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "搜索历史",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each history entry is shown by its keyword, and a tap searches for it.
            items(searchHistory) { item ->
                Text(text = item.movieName, modifier = Modifier.clickable { onSearch(item.movieName) })
            }
        }
    }
}

//搜索加载数据
fun loadData(
    searchJob: MutableState<Job?>,
    searchState: MutableState<SearchState>,
    searchHistoryDao: SearchHistoryDao,
    page: Int? = 0,  // 跳转到指定页
    appendMode: Boolean = false  // 是否追加数据
) {
    // Local delegates read and write through the holders, so each assignment below is published at
    // once. A later read inside the coroutine sees the latest value, not a snapshot.
    var searchJob by searchJob
    var searchState by searchState
    // isEmpty lets a whitespace-only keyword through here. Calls are refused while a first-page
    // load or a refresh runs, but isLoadingMore does not block, so a new page-1 load cancels a
    // running append.
    if (searchState.keyword.isEmpty()) return
    if (searchState.isLoading || searchState.isRefreshing) return

    // 更新加载状态
    searchState = if (appendMode) {
        searchState.copy(isLoadingMore = true)
    } else {
        searchState.copy(isLoading = true)
    }

    // 处理跳转页码
    if (page != null && page > 0) {
        searchState = searchState.copy(currentPage = page)
    }

    // Only one request is tracked. Starting another cancels the one still in flight.
    searchJob?.cancel()


    searchJob = CoroutineScope(Dispatchers.IO).launch {
        try {
            // 拦截非法页码
            if (searchState.currentPage > 1 && searchState.results.isEmpty()) {
                return@launch withContext(Dispatchers.Main) { searchState = searchState.copy(isLoading = false, isLoadingMore = false) }
            }


            // Passes 20 along with the page number, the same count that decides hasMore after the
            // response.
            val call =
                RequestUtils.getMovieInstance().search(
                    searchState.keyword,
                    20,
                    searchState.currentPage
                )

            val response = call.awaitResponse()

            if (response.isSuccessful) {
                val result = response.body()

                //将data转为指定类型对象
                val data = result?.data?.let {
                    // Round-trips the untyped data through a JSON string to get a typed
                    // MovieEntity list. A null body or null data gives an empty list. Example: 20
                    // items sets hasMore to true, and 13 sets it to false, ending scroll loading.
                    JSON.parseArray(JSON.toJSONString(it), MovieEntity::class.java)
                } ?: emptyList()
                // Only page 1 adds history, and only when the keyword differs from the first entry
                // getAllHistory returns, so repeating that keyword adds no new row.
                if (searchState.currentPage == 1 && searchHistoryDao.getAllHistory().firstOrNull()?.movieName != searchState.keyword)
                    searchHistoryDao.insertHistory(MovieSearchHistoryEntity(movieName = searchState.keyword))

                // State is written on the main thread. Page 1 replaces the list and later pages
                // are appended.
                withContext(Dispatchers.Main) {
                    // 更新搜索结果
                    searchState = searchState.copy(results = if (searchState.currentPage > 1) searchState.results + data else data, isLoading = false, isLoadingMore = false, isError = false, hasMore = data.size >= 20)
                }
            } else withContext(Dispatchers.Main) { searchState = searchState.copy(isLoading = false, isLoadingMore = false, isError = true) }
        } catch (e: Exception) {
            // 处理异常
            Log.e("Network", "Load failed", e)
            // On failure, the loading flags are cleared, the error is shown and earlier results
            // stay.
            withContext(Dispatchers.Main) {
                // Any exception, including one thrown while parsing, ends up here.
                searchState = searchState.copy(isLoading = false, isLoadingMore = false, isError = true)
            }
        }
    }
}
