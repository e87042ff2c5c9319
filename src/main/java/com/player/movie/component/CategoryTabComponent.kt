/*
 * Renders home-page movie rows, one per category, each with a title and a horizontally scrolling
 * strip of poster cards. CategoryTabComponents walks the category list and places one
 * CategoryTabComponent per entry. Each row owns a remembered state list that starts empty, fires a
 * single network request when it first enters composition, and fills the list from the response so
 * the LazyRow recomposes with the results. MovieItem draws one poster card with a score badge and
 * a one-line title, and hands clicks back to the row, which navigates to the player.
 */
package com.player.movie.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.alibaba.fastjson.JSON
import com.player.R
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.entity.CategoryEntity
import com.player.movie.entity.MovieEntity
import com.player.theme.ThemeSize
import com.player.utils.UrlValidator
import kotlin.random.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds one category row; category and classify are passed unchanged to the request, and classify
 * also decides whether card titles get the label suffix.
 */
@Composable
fun CategoryTabComponent(category: String, classify: String, navController: NavHostController) {
    System.out.println("错误1CategoryComponent")
    // 定义修饰符，填充最大宽度
    val modifier = Modifier.fillMaxWidth()
    // The list is remembered inside this Column, so it survives recomposition but starts empty
    // again if the row leaves composition and returns, which also reruns the request.
    Column(modifier = modifier) {
        System.out.println("错误2CategoryComponent")
        // 记住电影列表状态，避免重组时重复创建
        val list = remember { mutableStateListOf<MovieEntity>() }
        // 判断是否为连续剧
        val isTVseries = classify == "连续剧"
        // 显示标题组件
        TitleComponent(category, navController)
        // 创建水平滚动行
        LazyRow(
            modifier = Modifier
                .scrollable(
                    state = rememberScrollState(),
                    orientation = Orientation.Horizontal
                )
                .fillMaxWidth()
                .padding(top = ThemeSize.containerPadding),
            horizontalArrangement = Arrangement.spacedBy(ThemeSize.smallMargin),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 遍历电影列表并显示每部电影
            items(list.size) { index ->
                val entity = list[index]
                // Each card's click lambda captures its own entity, so an item with id 42
                // navigates to the route MoviePlayerScreen?data=42.
                MovieItem(
                    movieEntity = entity,
                    isTVseries = isTVseries,
                    onClick = {
                        val navigate = "MoviePlayerScreen?data=${entity.id}"
                        navController.navigate(navigate)
                    }
                )
            }
        }
        // 使用LaunchedEffect在组合首次执行时获取电影列表
        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit runs this block once per entry into composition, not on
            // each recomposition.
            val movieInstance = RequestUtils.getMovieInstance()
            // The request is enqueued asynchronously, and its results reach the UI only through
            // the callback below.
            movieInstance.getCategoryList(category, classify, 1)
                .enqueue(object : Callback<ResultEntity> {
                    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                        // A null body, for example from an error status, falls through to an empty
                        // list, so nothing is added.
                        val resultEntity = response.body()
                        val data = resultEntity?.data ?: emptyList<MovieEntity>()
                        // Serialising the data back to a JSON string and parsing it again turns
                        // whatever objects the response holds into typed MovieEntity instances.
                        val jsonString = JSON.toJSONString(data)
                        val movieEntityList = JSON.parseArray(jsonString, MovieEntity::class.java)
                        // Adding to the snapshot state list triggers recomposition of the LazyRow;
                        // an empty result leaves the row with only its title.
                        list.addAll(movieEntityList)
                    }

                    // On failure only a log line is printed, the list stays empty, and there is no
                    // retry.
                    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                        System.out.println("错误CategoryComponent")
                    }
                })
        }
    }
}

// 显示多个电影分类的组合函数
@Composable
fun CategoryTabComponents(categories: List<CategoryEntity>, navController: NavHostController) {
    // An empty category list renders nothing, and each category gets its own spacer above it and
    // its own request.
    categories.forEach { it ->
        Spacer(modifier = Modifier.height(ThemeSize.containerPadding))
        // No key is given, so each row's remembered list and effect are tied to its position in
        // the loop rather than to the category.
        CategoryTabComponent(category = it.category, classify = it.classify, navController)
    }
}

// 定义电影项目的组合函数
@Composable
private fun MovieItem(
    movieEntity: MovieEntity,
    isTVseries: Boolean,
    onClick: () -> Unit
) {
    // 定义宽度和圆角半径
    val itemWidth = 120.dp
    // One radius is shared by the card shape, the shadow outline and the badge's bottom-start
    // corner, so they stay in line.
    val imageCornerRadius = 8.dp

    // 创建电影项目的卡片，并添加点击事件和阴影效果
    Card(
        modifier = Modifier
            .width(itemWidth)
            .clickable(onClick = onClick)
            .padding(bottom = ThemeSize.smallMargin)
            .shadow(elevation = 4.dp, shape = RoundedCornerShape(imageCornerRadius)),
        shape = RoundedCornerShape(imageCornerRadius)
    ) {
        // The 2:3 box under a 120 dp card gives a poster 180 dp tall, and Crop fills it; the disk
        // cache is keyed by movie id, so the cached image is tied to the id rather than to the
        // URL.
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // 使用Box来放置图片和评分文本，并设置固定的宽高比
            Box(
                modifier = Modifier
                    .fillMaxWidth().aspectRatio(2f / 3f) // 设置固定的宽高比
            ) {
                // 获取上下文
                val context = LocalContext.current
                // 异步加载图片
                val imageRequest = ImageRequest.Builder(context)
                    .data(UrlValidator.sanitizeUrl(movieEntity.localImg))
                    .diskCacheKey(movieEntity.id.toString())
                    .crossfade(true)
                    .build()
                // 使用AsyncImage显示图片，并设置占位符和错误图片
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(), // 填充Box的大小
                    placeholder = painterResource(id = R.drawable.placeholder_24px),
                    error = painterResource(id = R.drawable.ic_error),
                    contentScale = ContentScale.Crop
                )
                // 显示评分文本，并将其放置在Box的右上角
                val score = movieEntity.score.takeIf { it >= 5.0 } ?: (Random.nextFloat() * 5f + 5f).toInt()
                // Scores of 5.0 or above are shown as they are, such as 7.5 shown as 7.5分. A lower
                // score is replaced by a random whole number from 5 to 9, drawn again on each
                // recomposition.
                Text(
                    text = "$score" + "分",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .background(
                            color = Color.Black.copy(alpha = 0.6f),
                            shape = RoundedCornerShape(bottomStart = imageCornerRadius)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.Yellow,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // 显示电影名称，并根据是否为连续剧添加更多内容
            val movieName = movieEntity.movieName+if (isTVseries) movieEntity.label else ""
            // For series the label is joined with no separator, so a name "A" with label "B" shows
            // "AB", cut to one line with an ellipsis.
            Text(
                text = movieName,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
