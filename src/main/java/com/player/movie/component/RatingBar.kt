/*
 * Draws a five-star row for a rating that the code halves, so a rating of 10 fills every star, and
 * ends with the raw rating as text.
 */
package com.player.movie.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.player.R
import com.player.theme.ThemeSize
import kotlin.math.floor
import kotlin.math.round as rint

/**
 * Stars are drawn in order as full, then half, then empty, each followed by a spacer of the given
 * width.
 */
@Composable
fun RatingBar(
    rating: Float,
    modifier: Modifier = Modifier,
    starSize: Dp = ThemeSize.smallMargin,  // 每颗星的大小
    spacing: Dp = ThemeSize.smallMargin   // 星星之间的间距
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 计算满星、半星、空星
        val fullStars = floor(rating / 2).toInt()
        // The leftover below the next full star becomes at most one half star; 7.3 gives 3 full,
        // and 1.3 rounds to 1 half, leaving 1 empty, while 7.8 rounds to 2 and is capped to 1.
        val halfStars = rint(rating % 2).toInt().coerceAtMost(1)
        val emptyStars = 5 - fullStars - halfStars
        // 绘制满星
        repeat(fullStars) {
            Image(
                painter = painterResource(R.mipmap.icon_full_star),
                contentDescription = null,
                modifier = Modifier.size(starSize)
            )
            // A spacer also follows the last star, which separates the stars from the rating text.
            Spacer(modifier = Modifier.width(spacing))
        }

        // 绘制半星
        repeat(halfStars) {
            Image(
                painter = painterResource(R.mipmap.icon_half_star),
                contentDescription = null,
                modifier = Modifier.size(starSize)
            )
            Spacer(modifier = Modifier.width(spacing))
        }

        // 绘制空星
        repeat(emptyStars) {
            Image(
                painter = painterResource(R.mipmap.icon_empty_star),
                contentDescription = null,
                modifier = Modifier.size(starSize)
            )
            Spacer(modifier = Modifier.width(spacing))
        }
        // The weight gives the text the rest of the row's width, and it is centred vertically
        // although the row aligns to the top.
        Text(
            modifier = Modifier.weight(1f)
                .align(Alignment.CenterVertically),
            text = rating.toString()
        )
    }
}

fun getStart(rating: Float) {

}
