/*
 * Shows a movie banner carousel for a category and classify pair. Banner fetches page 1 of that
 * list through Retrofit and collects the results in a remembered snapshot list. Once the list has
 * items, it renders Swipper instead of issuing the request. Swipper shows one BannerItem per movie
 * in a horizontal pager with a bar indicator. Every three seconds it advances to the next page,
 * wrapping from the last page back to the first.
 */
package com.player.movie.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.alibaba.fastjson.JSON
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState
import com.player.R
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.utils.UrlValidator
import kotlinx.coroutines.delay
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Composable
fun Banner(category:String,classify:String) {
    // Remembered so the list survives recomposition; adding items to this snapshot list triggers
    // recomposition, which switches this composable to the Swipper branch.
    val movieEntityList = remember {  mutableStateListOf<MovieEntity>()}
    if(movieEntityList.size > 0){
       Swipper(movieEntityList)
    }else{
        // The third argument asks for page 1, so the carousel holds only the first page of
        // results.
        val call= RequestUtils.getMovieInstance().getCategoryList(category,classify,1)
        // Keyed on Unit, the effect enqueues the request once while this branch stays in
        // composition.
        LaunchedEffect(Unit) {
            call.enqueue(object : Callback<ResultEntity> {
                override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                    // A missing body or missing data falls back to an empty list, so nothing is
                    // added and the carousel stays hidden.
                    val data = response.body()?.data ?: emptyList<MovieEntity>()
                    val jsonString = JSON.toJSONString(data)
                    // Serializing and re-parsing turns the response data into typed MovieEntity
                    // objects, whatever shape the ResultEntity field holds them in.
                    val pageData = JSON.parseArray(jsonString, MovieEntity::class.java)
                    movieEntityList.addAll(pageData)
                }

                override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                    println("错误")
                }
            })
        }
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun Swipper(movieEntityList: List<MovieEntity>){
    val count = movieEntityList.size;
    val pagerState = rememberPagerState(initialPage = 0)

    // Maps a pager page to an index into the entity list
    fun pageMapper(start: Int, count: Int, page: Int): Int {
        // Kotlin's mod never returns a negative value, so the index wraps into the list; with
        // start 0 and count 5, page 7 gives 2 and page 3 gives 3.
        return (page - start).mod(count)
    }

    Column(
        modifier = Modifier.height(ThemeSize.swiperHeight).fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            HorizontalPager(
                count = count, state = pagerState, modifier = Modifier.height(ThemeSize.swiperHeight)
                    .fillMaxWidth()
            ) { page ->
                var pageEntityIndex = pageMapper(0,count,page)
                BannerItem(movieEntityList[pageEntityIndex])
                println("错误BannerItem"+ UrlValidator.sanitizeUrl(movieEntityList[pageEntityIndex].localImg))
            }
            // The infinite loop ends only when this effect leaves composition, which cancels the
            // coroutine during delay or the scroll animation.
            LaunchedEffect(Unit) {
                while (true) {
                    delay(3000)
                    // With 5 items, current page 4 gives 4 + 1 == 5, so it scrolls to 0; current
                    // page 2 scrolls to 3.
                    pagerState.animateScrollToPage((if(pagerState.currentPage + 1 == movieEntityList.size) 0 else pagerState.currentPage + 1))
                }
            }
            // Aligned to the bottom centre of the Box, the indicator is drawn over the pager
            // images.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(ThemeSize.smallMargin),
                activeColor = ThemeColor.selectedColor,
                inactiveColor = ThemeColor.disableColor,
                indicatorWidth = 10.dp,
                indicatorHeight = 4.dp,
                spacing = 5.dp
            )
        }

    }
}

@Composable
fun BannerItem(movieEntity:MovieEntity){
        // FillHeight scales each image to the swiper height, so its width can crop or leave gaps
        // at the sides.
        Image(
            painter = rememberAsyncImagePainter(ImageRequest.Builder(LocalContext.current).data(
                UrlValidator.sanitizeUrl(movieEntity.localImg))
                .apply{
                    // The drawable is shown while the image loads.
                    placeholder(R.drawable.ic_music)
                }.build()),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth()
                .height(ThemeSize.swiperHeight),
            contentScale = ContentScale.FillHeight
        )
}
