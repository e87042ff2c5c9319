/*
 * Shows the detail page for one movie. MovieDetailScreen loads the movie by id, from
 * MediaCacheManager if it is there and otherwise from the movie service, and keeps it in a state
 * holder. Once that holder is non-null, the page stacks its sections in order. Each section is a
 * composable that gets the loaded MovieEntity or its id and may start its own request:
 * MovieInfoScreen posts a view record, MovieOnlyInfoScreen reads and toggles the favorite flag,
 * and StarScreen fetches the cast. Network callbacks write into Compose state so the UI recomposes
 * when answers arrive, and failure callbacks do nothing, so a failed request leaves its section
 * unchanged.
 */
package com.player.movie.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.alibaba.fastjson.JSON
import com.player.R
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.component.CategoryComponent
import com.player.movie.component.RatingBar
import com.player.movie.component.TitleComponent
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.MovieStarEntity
import com.player.theme.MymovieTheme
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.theme.ThemeStyle
import com.player.utils.UrlValidator
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Entry composable for the detail route. It renders nothing but an empty surface until a
 * MovieEntity has been stored in movieEntity.
 */
@Composable
fun MovieDetailScreen(navController: NavHostController, movieEntityId: Long?) {
    // Remembered without a key, so it is not reset when movieEntityId changes. The previous movie
    // stays on screen until the restarted effect stores a new value or null.
    val movieEntity = remember { mutableStateOf<MovieEntity?>(null) }

    // 使用 LaunchedEffect 在组件加载后启动一个协程进行异步操作
    LaunchedEffect(movieEntityId) {
        // A null id ends the effect before any cache lookup or request, so the page stays as an
        // empty scrollable surface.
        movieEntityId ?: return@LaunchedEffect

        // 先检查缓存中是否有数据
        val cachedMovie = MediaCacheManager.getMovie(movieEntityId)
        // A cache hit is used as-is and skips the network, so sections show the stored copy even
        // if the server data has since changed.
        if (cachedMovie != null) {
            movieEntity.value = cachedMovie
            return@LaunchedEffect
        }

        // Only builds the Retrofit Call. Nothing is sent until awaitResponse runs below.
        val call = RequestUtils.getMovieInstance().getMovieDetail(movieEntityId)
        // This suspends inside the effect's coroutine. If movieEntityId changes or the screen
        // leaves composition, the wait is cancelled; a failed request leaves every section hidden.
        val response = try { call.awaitResponse() } catch (e: Exception) { return@LaunchedEffect }
        // body() is null for a non-2xx response, so an error status and a missing data field both
        // end up as null here.
        val data = response.body()?.data
        // A null payload stores null, which hides every section, including a movie that was shown
        // for an earlier id.
        movieEntity.value = if (data != null) {
            // The payload is loosely typed in ResultEntity. Writing it back to a JSON string and
            // parsing that as MovieEntity maps its fields onto the entity by name.
            val movie = JSON.parseObject(JSON.toJSONString(data), MovieEntity::class.java)
            // 缓存结果
            MediaCacheManager.cacheMovie(movieEntityId, movie!!)
            movie
        } else {
            null
        }
    }

    MymovieTheme {
        Surface(modifier = Modifier
            .fillMaxSize()) {
            // 显示电影详情
            val scrollState = rememberScrollState()
            // A single vertical scroll state covers all sections, so the whole page scrolls as one
            // column with the shared horizontal padding.
            Column(
                modifier = Modifier
                    .padding(horizontal = ThemeSize.containerPadding)
                    .fillMaxSize()
                    .verticalScroll(scrollState)
            ) {
                //信息
                movieEntity.value?.let { MovieInfoScreen(navController, it) }
                // Composed right after MovieInfoScreen with the same entity. It draws its own
                // poster and title block together with the favorite toggle and the synopsis row.
                movieEntity.value?.let { MovieOnlyInfoScreen(movieEntity = it) }
                // 剧情
                movieEntity.value?.let { PlotScreen(it.plot) }
                // 演员
                movieEntity.value?.id?.let { StarScreen(it) }
                // 推荐
                movieEntity.value?.let { RecommendScreen(navController, it) }
            }
        }
    }
}

/**
 * Header card: a poster that opens the player when tapped, next to the name, description, stars,
 * type and score.
 */
@Composable
fun MovieInfoScreen(navController: NavHostController, movieEntity: MovieEntity) {
    // 页面展示后，保存浏览记录
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this composable enters composition, not on
        // recomposition. Each visit posts one view record, and a different movieEntity passed
        // while it stays composed does not post another. Both callbacks are empty, so the outcome
        // has no effect on the screen.
        RequestUtils.getMovieInstance().saveViewRecord(movieEntity).enqueue(object :
            Callback<ResultEntity> {
            override fun onResponse(
                call: Call<ResultEntity>,
                response: Response<ResultEntity>
            ) {

            }

            override fun onFailure(call: Call<ResultEntity>, t: Throwable) {

            }
        })
    }
    Spacer(
        modifier = Modifier
            .height(ThemeSize.containerPadding)
    )
    Row(
        modifier = ThemeStyle.boxDecoration,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        //图像对齐效果
        Box(
            modifier = Modifier.clickable {
                // The route carries only the movie id in the data query parameter. The player
                // screen has to look the movie up from that id.
                navController.navigate("MoviePlayerScreen?data=${movieEntity.id}")
            },
            contentAlignment = Alignment.Center
        ) {
            // Coil loads the poster asynchronously and shows the ic_music placeholder while the
            // request is in progress.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(
                            UrlValidator.sanitizeUrl(movieEntity.localImg)
                        )
                        .placeholder(
                            R.drawable.ic_music
                        )
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(ThemeSize.movieWidth, ThemeSize.movieHeight)
                    .clip(RoundedCornerShape(ThemeSize.middleRadius))
            )

            // Drawn after the poster inside a Box with centered content, so the play icon sits
            // over the middle of the poster.
            Image(
                painter = painterResource(id = R.mipmap.icon_detail_play),
                contentDescription = null,
                modifier = Modifier
                    .size(ThemeSize.middleIcon, ThemeSize.middleIcon)
            )
        }
        Spacer(
            modifier = Modifier
                .width(ThemeSize.containerPadding)
        )
        // weight(1f) gives this column whatever width is left after the fixed-size poster and the
        // spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //名字
            Text(
                text = movieEntity.movieName, style = TextStyle(
                    fontSize = ThemeSize.bigFontSize,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )
            //简介
            if (movieEntity.description != "") {
                // Strips every newline and every space, including spaces between words. For
                // example, "A b\nc" becomes "Abc".
                val text = movieEntity.description.replace("\n","").replace(" ","")
                Text(
                    text = text,
                    style = TextStyle(color = ThemeColor.subTitle),
                    textAlign = TextAlign.Start
                )
                Spacer(
                    modifier = Modifier
                        .height(ThemeSize.smallMargin)
                )
            }
            //主演
            Text(text = movieEntity.star, style = TextStyle(color = ThemeColor.subTitle))
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )
            //类型
            Text(text = movieEntity.type, style = TextStyle(color = ThemeColor.subTitle))
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )
            Row {
                // The background is black at alpha 0, which is fully transparent, so only the
                // padding and rounded shape affect the layout around the stars.
                RatingBar(
                    rating = movieEntity.score.toFloat(), // 动态评分
                    modifier = Modifier
                        .padding(start = 12.dp, bottom = 12.dp)
                        .background(
                            Color.Black.copy(alpha = 0.0f),
                            RoundedCornerShape(8.dp)
                        )
                        .padding(vertical = 4.dp, horizontal = 8.dp)
                )
            }
        }
    }
}

/**
 * Second info block: a poster with the title, favorite toggle, type, small rating, release year
 * and director, followed by a synopsis row.
 */
@Composable
fun MovieOnlyInfoScreen(movieEntity: MovieEntity) {
    // Captured during composition so the network callbacks, which run outside composition, can
    // still show Toasts.
    val context = LocalContext.current
    // Starts as false. Only the isFavorite check and the toggle callbacks change it.
    val isCollection = remember { mutableStateOf(false) }
    // 检查是否收藏
    LaunchedEffect(Unit) {
        // Asks the server once per entry into composition whether this movie is already a
        // favorite.
        val call = RequestUtils.getMovieInstance().isFavorite(movieEntity.id)
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so writing Compose
        // state and showing Toasts from them is done on that thread.
        call.enqueue(object : Callback<ResultEntity> {
            override fun onResponse(
                call: Call<ResultEntity>,
                response: Response<ResultEntity>
            ) {
                if (response.isSuccessful) {
                    // Any data that is not a Boolean counts as not favorite. For example, null or
                    // the string "true" both give false.
                    val results = response.body()?.data as? Boolean ?: false
                    // The check can only set the flag to true. A false answer leaves the default
                    // in place.
                    if (results) {
                        isCollection.value = true
                    }
                }
            }

            override fun onFailure(call: Call<ResultEntity>, t: Throwable) {

            }
        })
    }
    Spacer(
        modifier = Modifier
            .height(ThemeSize.containerPadding)
    )
    Row {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(
                            UrlValidator.sanitizeUrl(movieEntity.localImg)
                        )
                        .placeholder(
                            R.drawable.ic_music
                        )
                        .build()
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(ThemeSize.movieWidth, ThemeSize.movieHeight)
                    .clip(RoundedCornerShape(ThemeSize.middleRadius))
            )
        }
        Spacer(
            modifier = Modifier
                .width(ThemeSize.containerPadding)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //名字
            Row(modifier = Modifier.fillMaxWidth()) { // 统一父容器
                // 电影标题占满剩余空间
                Text(
                    text = movieEntity.movieName,
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically), // 垂直居中
                    style = TextStyle(
                        fontSize = ThemeSize.smallFontSize,
                        fontWeight = FontWeight.Bold
                    ),
                    overflow = TextOverflow.Ellipsis, // 超出显示省略号
                    maxLines = 1                // 强制单行
                )
                // 收藏图标固定在右侧
                Image(
                    painter = painterResource(id = if (isCollection.value) R.mipmap.icon_collection_active else  R.mipmap.icon_collection),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                        .clickable {
                            // 切换收藏状态
                            if (isCollection.value) {
                                // The branch is chosen from the flag at click time. The flag
                                // changes only in the response, so two taps before the response
                                // arrives send the same request twice.
                                RequestUtils.getMovieInstance().deleteFavorite(movieEntity.id).enqueue(object : Callback<ResultEntity> {
                                    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                                        // The icon flips only after a successful response. A
                                        // refusal (e.g. not signed in) or a network failure leaves
                                        // the icon unchanged and shows no toast.
                                        if (!response.isSuccessful) return
                                        isCollection.value = false
                                        Toast.makeText(context, "取消收藏", Toast.LENGTH_LONG).show()
                                    }
                                    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                                    }
                                })
                            } else {
                                // Mirrors the delete branch. The flag is set to true and the Toast
                                // shown only after a successful response.
                                RequestUtils.getMovieInstance().saveFavorite(movieEntity.id).enqueue(object : Callback<ResultEntity> {
                                    override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                                        if (!response.isSuccessful) return
                                        isCollection.value = true
                                        Toast.makeText(context, "收藏成功", Toast.LENGTH_LONG).show()
                                    }
                                    override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                                    }
                                })
                            }
                        }

                )
            }
            //类型
            Text(text = movieEntity.type, style = TextStyle(color = ThemeColor.subTitle))
            Row {
                RatingBar(
                    rating = movieEntity.score.toFloat(), // 动态评分
                    modifier = Modifier
                        .padding(start = 12.dp, bottom = 12.dp) // 间距
                        .background(
                            Color.Black.copy(alpha = 0.0f),
                            RoundedCornerShape(8.dp)
                        )
                        .padding(vertical = 4.dp, horizontal = 8.dp),
                    starSize = 12.dp
                )
            }
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )

            // Passes the "yyyy" pattern, so a converted timestamp shows only its UTC year. A
            // four-character value such as "2019" is shown unchanged.
            TimestampConverter(movieEntity.releaseTime, "yyyy")
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )
            Text(
                "导演：${movieEntity.director}",
                color = Color.Gray
            )
            Spacer(
                modifier = Modifier
                    .height(ThemeSize.smallMargin)
            )
        }
    }
    // Separate full-width card for the synopsis. The spacer in front indents the text by the
    // container padding.
    Row(
        modifier = ThemeStyle.boxDecoration,
    ) {
        Spacer(
            modifier = Modifier
                .width(ThemeSize.containerPadding)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //简介
            if (movieEntity.description != "") {
                // Uses the same newline and space stripping as the header, with a label added in
                // front.
                val description = "剧情简介:" + movieEntity.description.replace("\n", "").replace(" ", "")
                Text(
                    text = description,
                    style = TextStyle(color = ThemeColor.subTitle),
                    textAlign = TextAlign.Start
                )
                Spacer(
                    modifier = Modifier
                        .height(ThemeSize.smallMargin)
                )
            } else if (movieEntity.plot != "") {
                // The plot gets the same stripping here, unlike PlotScreen, which shows it as
                // received.
                val plot = "剧情摘要:" + movieEntity.plot.replace("\n", "").replace(" ", "")
                Text(
                    text = plot,
                    style = TextStyle(color = ThemeColor.subTitle),
                    textAlign = TextAlign.Start
                )
                Spacer(
                    modifier = Modifier
                        .height(ThemeSize.smallMargin)
                )
            }
        }
    }
}
/***
 * 时间转换工具
 */
@Composable
fun TimestampConverter(
    source: Any?,
    format: String = "yyyy-MM-dd HH:mm",
    prefix: String = "上映时间: "
) {
    // Fallback text that stays when source is null or when any step below throws, because the
    // catch leaves result unchanged.
    var result = "未知"
    // Every failure in the try block ends in the empty catch, so a bad value always renders as the
    // prefix plus the fallback text.
    try {
        // A null source throws IllegalArgumentException here, which goes to the fallback.
        requireNotNull(source) { "ReleaseTime cannot be null" }
        // 长度为4（年份）或超过12位时直接显示原值，否则按毫秒时间戳转换
        if (source.toString().length != 4 && source.toString().length <= 12) {
            // 类型分发处理
            val timestamp = when (source) {
                is String -> source.toLongOrNull()
                    ?: throw IllegalArgumentException("Invalid timestamp format")

                is Number -> source.toLong()

                else -> throw IllegalArgumentException("Unsupported timestamp type")
            }
            // Only values whose text is not 4 characters long and is at most 12 characters long
            // reach this conversion. For example, 86400000 (8 characters) is read as epoch
            // milliseconds and becomes 1970-01-02 00:00 with the default pattern. A 13-digit value
            // such as 1700000000000 takes the else branch and is printed raw. A non-numeric string
            // such as "2019-05-01" fails toLongOrNull and shows the fallback.
            val instant = Instant.ofEpochMilli(timestamp)
            // Formats in UTC, not the device time zone. An invalid pattern makes ofPattern throw,
            // which also leads to the fallback.
            result = DateTimeFormatter.ofPattern(format)
                .withZone(ZoneOffset.UTC)
                .format(instant)
        } else {
            // Reached for 4-character values and for anything longer than 12 characters. The text
            // is shown exactly as received.
            result = source.toString()
        }

    } catch (e: Exception) {

    }
    // The prefix is always added, so the output reads prefix plus year, date, raw value or
    // fallback.
    Text(
        text = "$prefix$result",
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyMedium
    )
}
/**
 * Titled card that shows the plot text as received, without any whitespace stripping.
 */
@Composable
fun PlotScreen(plot: String) {
    Spacer(
        modifier = Modifier
            .height(ThemeSize.containerPadding)
    )
    Column(
        modifier = ThemeStyle.boxDecoration,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //剧情
        TitleComponent("剧情")
        Spacer(
            modifier = Modifier
                .height(ThemeSize.containerPadding)
        )
        // The six leading spaces indent only the first line of the paragraph.
        Text(text = "      $plot", style = TextStyle(color = ThemeColor.subTitle))
    }
}

//演员
@Composable
fun StarScreen(movieId: Long) {
    Spacer(
        modifier = Modifier
            .height(ThemeSize.containerPadding)
    )
    Column(
        modifier = ThemeStyle.boxDecoration,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //演员
        TitleComponent("演员")
        Spacer(
            modifier = Modifier
                .height(ThemeSize.containerPadding)
        )
        // Remembered inside this card. It holds the cast for as long as the card stays composed.
        val list = remember { mutableStateListOf<MovieStarEntity>() }
        // Keyed on Unit, so the cast is fetched once per entry into composition. A new movieId
        // while the card stays composed does not trigger another fetch.
        LaunchedEffect(Unit){
            val call = RequestUtils.getMovieInstance().getStar(movieId)
            call.enqueue(object :
                Callback<ResultEntity> {
                override fun onResponse(
                    call: Call<ResultEntity>,
                    response: Response<ResultEntity>
                ) {
                    if (response.isSuccessful) {
                        // A null payload is replaced by an empty list before serializing, so it
                        // parses as an empty result instead of failing.
                        val results = JSON.parseArray(JSON.toJSONString(response.body()?.data ?: emptyList<Any>()), MovieStarEntity::class.java)
                        if (results.isNotEmpty()) {
                            // Appends to the list. Because the effect runs only once per
                            // composition, the cast is added a single time.
                            list.addAll(results)
                        }
                    }
                }

                override fun onFailure(
                    call: Call<ResultEntity>,
                    t: Throwable
                ) {

                }

            })
        }

        // The Row has no scroll modifier, and each actor column is movieWidth wide.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            list.forEachIndexed { index, entity ->
                Column(
                    modifier = Modifier.width(ThemeSize.movieWidth),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Unlike the posters, this path is not passed through UrlValidator. It is
                    // appended to a fixed host string instead.
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(LocalContext.current)
                                .data(
                                    "https://media.example" + entity.localImg
                                )
                                .placeholder(
                                    R.drawable.ic_music
                                )
                                .build()
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .width(ThemeSize.movieWidth)
                            .height(ThemeSize.movieHeight)
                            .clip(RoundedCornerShape(ThemeSize.middleRadius))
                    )
                    Text(text = entity.starName)
                }
                // Spacers go only between items, so three actors get two spacers and nothing
                // follows the last one.
                if (index != (list.size -1)) {
                    Spacer(
                        modifier = Modifier
                            .width(ThemeSize.containerPadding)
                    )
                }
            }

        }
    }
}

//推荐
@Composable
fun RecommendScreen(navController: NavHostController, movieEntity: MovieEntity) {
    Spacer(
        modifier = Modifier
            .height(ThemeSize.containerPadding)
    )
    // Unlike the other section titles, this one also gets navController.
    TitleComponent("推荐", navController)
    // The recommendation list itself comes from CategoryComponent, which gets the movie's classify
    // value and the navController.
    CategoryComponent("推荐", movieEntity.classify, navController)
}
