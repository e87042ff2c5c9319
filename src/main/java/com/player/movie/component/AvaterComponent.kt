/*
 * Draws a round, tappable user avatar, loading the image from the server path held in the view
 * model, or a bundled default image when that path is empty.
 */
package com.player.movie.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.player.R
import com.player.constant.Constant
import com.player.model.UserViewModel

@Composable
fun AvaterComponent(userViewModel: UserViewModel, size: Dp, controller: NavHostController?) {
    // A corner radius equal to the full size clips the square into a circle; for example, at 40dp
    // the corners meet in the middle.
    val baseModifier = Modifier.size(size).clip(RoundedCornerShape(size))

    val clickableModifier = baseModifier.clickable {
        // With a null controller the tap does nothing.
        controller?.navigate("UserScreen")
    }

    // A non-empty value is treated as a path relative to the host, and the person icon shows until
    // loading completes.
    val painter = if (userViewModel.avater.value != "") {
        rememberAsyncImagePainter(
            ImageRequest.Builder(LocalContext.current)
                .data(Constant.HOST + userViewModel.avater.value).apply {
                    placeholder(R.drawable.ic_person)
                }.build()
        )
    } else {
        // Used when the view model holds an empty avatar string.
        painterResource(R.mipmap.default_avater)
    }

    androidx.compose.foundation.Image(
        painter = painter,
        contentDescription = null,
        modifier = clickableModifier
    )
}
