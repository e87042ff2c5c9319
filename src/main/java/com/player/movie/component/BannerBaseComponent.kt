/*
 * Shows a swiping banner carousel with a page indicator that advances itself on a timer.
 * BannerBase skips empty lists. SwipperBanner builds the pager, maps each page index to a banner
 * and starts a coroutine that moves one page forward every two seconds, going back to the first
 * page after the last. BannerItem picks each page's content from the banner's type string: an
 * image from a sanitized URL, or a video preview.
 */
package com.player.movie.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import norderio.videoplayer.ui.preview.VideoPreviewComposable
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState
import com.player.movie.entity.BannerEntity
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.utils.parseVideoLinks
import com.player.utils.UrlValidator
import kotlinx.coroutines.delay

@Composable
fun BannerBase(banners: List<BannerEntity>) {
    // An empty list draws nothing at all, so the pager is never built with a page count of zero.
    if (banners.isNotEmpty()){
        SwipperBanner(banners)
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun SwipperBanner(banners: List<BannerEntity>){
    val pageCount = banners.size
    val videoUrl = remember { mutableStateOf("") } // 使用 mutableStateOf 包装视频URL
    val pagerState = rememberPagerState(
        initialPage = 0
    )
    Column (
        modifier = Modifier
            .height(ThemeSize.swiperHeight)
            .padding(0.dp)
            .fillMaxWidth()
            .background(colorResource(com.player.R.color.black)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box (
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ){
            // Each page shows the banner at the same index, because pageMapper with start 0 and a
            // page already inside 0 until pageCount returns that page unchanged. For example, page
            // 2 of 3 gives 2.
            HorizontalPager(
                count = pageCount, state = pagerState,
                modifier = Modifier
                    .height(ThemeSize.swiperHeight)
                    .fillMaxWidth()
            ) { page ->
                val newPage = pageMapper(0, pageCount, page)
                BannerItem(banners[newPage])
            }

            // The Unit key starts this loop once, when the pager enters composition. A new banners
            // list does not restart it, and the loop is cancelled only when the carousel leaves
            // composition.
            LaunchedEffect(Unit) {
                delay(2000) // 首次延迟2秒执行
                while (true) {
                    // This wraps back to the start. With 3 banners and current page 2, 2 + 1
                    // equals the size, so the next page is 0.
                    val nextPage = if ((pagerState.currentPage + 1) == banners.size) {
                        0
                    } else {
                        pagerState.currentPage + 1
                    }
                    // animateScrollToPage suspends until the scroll animation ends, so the next
                    // 2-second wait starts only after the page has settled.
                    pagerState.animateScrollToPage(nextPage)
                    delay(2000) // 之后每隔2秒切换一次
                }
            }

            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(ThemeSize.smallMargin),
                activeColor = ThemeColor.selectedColor,
                inactiveColor = ThemeColor.disableColor,
                indicatorWidth = 10.dp,
                indicatorHeight = 4.dp,
                spacing = 5.dp,
            )
        }

    }
}

/**
 * This shifts the page by start and wraps it into 0 until max. A max of 0 returns the shifted page
 * as it is.
 */
private fun pageMapper(start: Int, max: Int, page: Int): Int {
    return (page - start).floorMod(max)
}

// 向下取整的取模，除数为0时原样返回
private fun Int.floorMod(other: Int): Int {
    if (other == 0) return this
    val quotient = this / other
    // Kotlin's / truncates toward zero. When the signs differ and there is a remainder, the
    // quotient is lowered by one so the result takes the divisor's sign. For example, -1 with 3
    // gives quotient 0, which is lowered to -1, so the result is -1 + 3 = 2.
    val floorQuotient = if ((this xor other) < 0 && quotient * other != this) quotient - 1 else quotient
    return this - floorQuotient * other
}

@Composable
fun BannerItem(
    banner: BannerEntity
){
    val step = remember { mutableStateOf("") } // 使用 mutableStateOf 包装视频URL
    val context = LocalContext.current
    // 根据banner.type进行不同的操作
    when {
        // Type strings other than "image" and "video" match no branch, and that banner's page
        // stays blank.
        banner.type == "image" -> {
            step.value = banner.url
            // 图片类型的处理逻辑
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .height(ThemeSize.swiperHeight),
                contentAlignment = Alignment.TopStart
            ){
                // This inner layer draws the cropped image, then a 30% black overlay on top of it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent),
                    contentAlignment = Alignment.TopStart
                ) {
                    val imageRequestBuilder = ImageRequest.Builder(context)
                        .data(UrlValidator.sanitizeUrl(banner.url))

                    // Coil shows this drawable until the image has loaded.
                    imageRequestBuilder.placeholder(com.player.R.drawable.placeholder_24px)
                    val imageRequest = imageRequestBuilder.build()
                    val imagePainter = rememberAsyncImagePainter(imageRequest)

                    Image(
                        painter = imagePainter,
                        contentDescription = "背景图",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )

                    // 添加一个半透明的黑色背景层
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f))
                    )
                }


                // The second image is placed in the same outer Box after the overlay layer, so it
                // is drawn above that overlay. It is scaled to fill the height instead of being
                // cropped.
                val imageRequestBuilder = ImageRequest.Builder(context)
                    .data(UrlValidator.sanitizeUrl(banner.url))
                imageRequestBuilder.placeholder(com.player.R.drawable.placeholder_24px)
                val imageRequest = imageRequestBuilder.build()
                val imagePainter = rememberAsyncImagePainter(imageRequest)
                Image(
                    painter = imagePainter,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .height(ThemeSize.swiperHeight),
                    contentScale = ContentScale.FillHeight
                )
            }

        }

        // The URL used is the last item of the last group that parseVideoLinks returns. The safe
        // calls keep an empty result from throwing.
        banner.type == "video" -> {
            // 视频类型的处理逻辑
            val videoUrl = parseVideoLinks(banner.url).lastOrNull()
                ?.items?.lastOrNull()?.url
            println("错误banner" + videoUrl)
            VideoPreviewComposable(
                videoUrl = videoUrl.toString(),
                titleTextColor = Color.White,
                5
            )
        }
    }
}
