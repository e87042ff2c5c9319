/*
 * Builds the TV-series screen as one lazy column: a search box, a banner, then one
 * CategoryComponent per category fetched from the server for the page name "电视剧". The category
 * list lives in remembered snapshot state. A one-time LaunchedEffect starts an asynchronous
 * Retrofit call whose callback appends the parsed results, and that append makes the item
 * recompose and draw the new categories. The caller's PaddingValues only affects the final bottom
 * spacer.
 */
package com.player.movie.screen

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alibaba.fastjson.JSON
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.component.Banner
import com.player.movie.component.CategoryComponent
import com.player.movie.component.SearchComponent
import com.player.movie.entity.CategoryEntity
import com.player.theme.MymovieTheme
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Composable
fun TVScreen(navController: NavHostController, value: PaddingValues) {
    MymovieTheme {
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(
            start = ThemeSize.containerPadding,
            top = 0.dp,
            end = ThemeSize.containerPadding,
            bottom = 0.dp
        ).scrollable(rememberScrollState(0), Orientation.Vertical),
            verticalArrangement = Arrangement.Top, //垂直方向上的排列方式
            horizontalAlignment = Alignment.Start //水平方向上的对齐方式
        ) {
            // All content sits in a single item, so the whole screen composes as one unit rather
            // than lazily per category.
            item {
                Spacer(Modifier.height(ThemeSize.containerPadding))
                //搜索组件
                SearchComponent("电视剧", navController)
                Spacer(Modifier.height(ThemeSize.containerPadding))
                //轮播组件
                Banner("轮播", "电视剧")
                HorizontalDivider(
                    modifier = Modifier.height(ThemeSize.containerPadding).fillMaxWidth(),
                    color = ThemeColor.transparent
                )
                // remember keeps the list across recompositions; without it every recomposition
                // would start with an empty list, and since the effect does not run again the
                // categories would be lost.
                val allCategoryLists = remember {
                    mutableStateListOf<CategoryEntity>()
                }
                // Keyed on Unit, the request is made once when this item enters composition, not
                // on every recomposition.
                LaunchedEffect(Unit) {
                    val call: Call<ResultEntity> = RequestUtils.getMovieInstance().getAllCategoryListByPageName("电视剧")
                    call.enqueue(object : Callback<ResultEntity?> {
                        override fun onResponse(
                            call: Call<ResultEntity?>,
                            response: Response<ResultEntity?>
                        ) {
                            val resultEntity = response.body()
                            // A null body or null data falls back to an empty list, so nothing is
                            // added and only the search box and banner show.
                            val data = resultEntity?.data ?: emptyList<Any>()
                            // Serialising the untyped data and parsing it back is how the loosely
                            // typed payload becomes a typed CategoryEntity list.
                            val dataStr = JSON.toJSONString(data)
                            val allCategoryList = JSON.parseArray(dataStr, CategoryEntity::class.java)!!
                            allCategoryLists.addAll(allCategoryList)
                        }

                        override fun onFailure(
                            call: Call<ResultEntity?>,
                            t: Throwable
                        ) {
                            // Failures are only printed; the list keeps its current contents and
                            // no retry is made.
                            println("错误")
                        }
                    })
                }
                for (category in allCategoryLists) {
                    Spacer(Modifier.height(ThemeSize.containerPadding))
                    CategoryComponent(category.category, category.classify, navController)
                }
                // Adds the caller's bottom inset plus one containerPadding, so the last category
                // can scroll clear of that inset.
                Spacer(Modifier.height(value.calculateBottomPadding() + ThemeSize.containerPadding))
            }
        }
    }
}
