/*
 * Builds the movie home screen as one vertically scrolling column: a search bar, then one category
 * block per category fetched from the server, then a vertical movie list. The category list lives
 * in remembered snapshot state. A one-time effect enqueues a Retrofit call, and its callback
 * appends the parsed categories. That append recomposes the column, so the category blocks appear
 * only after the response arrives.
 */
package com.player.movie.screen

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.component.CategoryComponent
import com.player.movie.component.MovieListComponent
import com.player.movie.component.SearchComponent
import com.player.movie.entity.CategoryEntity
import com.player.theme.MymovieTheme
import com.player.theme.ThemeSize
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Composable
fun MovieScreen(navController: NavHostController, value: PaddingValues, route: String?) {
    MymovieTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = ThemeSize.containerPadding, end = ThemeSize.containerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(ThemeSize.containerPadding))
            SearchComponent("电影", navController)
            // Remembered so the list survives recomposition. It starts empty, so no category
            // blocks are drawn until the request succeeds.
            val categoryList: SnapshotStateList<CategoryEntity> =
                remember { mutableStateListOf<CategoryEntity>() }
            // 首次进入页面时获取分类
            LaunchedEffect(Unit) {
                val call: Call<ResultEntity> =
                    RequestUtils.getMovieInstance().getAllCategoryListByPageName("电影")
                // enqueue runs the request asynchronously and returns at once, so the effect's
                // coroutine finishes without waiting for the response.
                call.enqueue(object : Callback<ResultEntity> {
                    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                        try {
                            // A missing body or null data falls back to an empty list, which
                            // parses to no categories and adds nothing.
                            val data = response.body()?.data ?: emptyList<CategoryEntity>()
                            // Round-trips the untyped data through a JSON string so fastjson can
                            // rebind each element as a CategoryEntity.
                            val categoryEntityList = JSON.parseArray(JSON.toJSONString(data), CategoryEntity::class.java)
                            // Appends rather than replaces. Writing to the snapshot list triggers
                            // recomposition of the loop below.
                            categoryList.addAll(categoryEntityList)
                        } catch (e: JSONException) {
                            // Only JSONException is caught here; the raw data is logged right
                            // after the message.
                            Log.e("错误JSON_ERROR MovieScreen", "解析失败: ${e.message}")
                            Log.e("错误JSON_RAW MovieScreen", "原始JSON: ${JSON.toJSONString(response.body()?.data)}")
                        }
                    }

                    // A failed request only prints a message and leaves the category list empty.
                    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                        println("错误 MovieScreen")
                    }
                })
            }
            for (item in categoryList) {
                Spacer(modifier = Modifier.height(ThemeSize.containerPadding))
                CategoryComponent(item.category, item.classify, navController)
            }
            // Adds the bottom padding from value to the container gap so scrolled content can
            // clear the bottom inset.
            Spacer(modifier = Modifier.height(value.calculateBottomPadding() + ThemeSize.containerPadding))
            MovieListComponent("", "电影", "Vertical", navController)
            Spacer(modifier = Modifier.height(value.calculateBottomPadding() + ThemeSize.containerPadding))
        }
    }
}
