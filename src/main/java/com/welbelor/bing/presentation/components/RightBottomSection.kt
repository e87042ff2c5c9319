/*
 * Draws the vertical action column beside a reel: the like, comment and send counts, each shown as
 * an icon above a caption, then an overflow icon and a small square sound image.
 * RightBottomSection reads every value from the nullable VideoInfo and hands like and comment taps
 * back to the caller through its callbacks. IconWithText and RoundedSoundImage only render what
 * they are given. When info is null, every caption falls back to an empty string and the like icon
 * is drawn outlined and white.
 */
package com.welbelor.bing.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.player.R
import com.welbelor.bing.core.util.noRippleClickable
import com.welbelor.bing.domain.model.Reels
import com.welbelor.bing.domain.model.VideoInfo

@Composable
fun RightBottomSection(
   modifier: Modifier = Modifier,
    info: VideoInfo?,
    onFavoriteClicked:() -> Unit,
    onCommentClicked:() -> Unit,
    reel: Reels
) {
    Column(
        modifier = modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The liked state picks both the drawable and the tint, and comparing to true makes a null
        // info or a null isLiked count as not liked.
        IconWithText(
            icon = if (info?.isLiked == true) R.drawable.ic_filled_favorite else R.drawable.ic_outlined_favorite,
            tint = if (info?.isLiked == true) Color.Red else Color.White,
            text = info?.likes?:"",
            onClick = onFavoriteClicked
        )
        IconWithText(
            icon = R.drawable.ic_outlined_comment,
            tint = Color.White,
            text = info?.commentCount?:"",
            onClick = onCommentClicked
        )

        // No onClick is passed, so the default empty lambda is used and tapping this icon does
        // nothing.
        IconWithText(
            icon = R.drawable.ic_dm,
            tint = Color.White,
            text = info?.send?:""
        )
        // This icon has no click handler, and its 8dp vertical padding adds to the column's 8dp
        // spacing.
        Icon(
            imageVector =  Icons.Outlined.MoreVert,
            contentDescription = "",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            tint = Color.White
        )

        RoundedSoundImage(
            image = info?.soundImage?:""
        )

        // The column's 8dp spacing also applies before this spacer, so the gap below the sound
        // image is wider than 8dp.
        Spacer( modifier = Modifier.height(8.dp))
    }
}

@Composable
fun IconWithText(
    modifier: Modifier = Modifier,
    icon: Int,
    tint: Color,
    text: String,
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(32.dp).noRippleClickable (onClick = { onClick() }),
            tint = tint
        )
        Text(
            text = text,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun RoundedSoundImage(
    modifier: Modifier = Modifier,
    image: String
) {
    // One shape is shared by the background, clip and border, so the white fill, the cropped image
    // and the 1dp outline all have the same 6dp corners.
    val shape = RoundedCornerShape(6.dp)
    AsyncImage(
        model = image,
        contentDescription = null,
        modifier = modifier.size(28.dp)
            .background(Color.White, shape)
            .clip(shape)
            .border(1.dp, Color.White, shape)
    )
}
