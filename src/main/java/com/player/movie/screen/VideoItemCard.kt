/*
 * Reads the player host from LocalPlayerHost and marks the card selected when its address equals
 * the host's selectedUrl, which switches the card to selectedColor with white text. A click calls
 * host.play. While the host is null, as it is before the player screen has loaded its addresses,
 * the click does nothing.
 */
package com.player.movie.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.utils.VideoItem

/**
 * One episode/quality card; a click plays it through the screen's player host.
 */
@Composable
fun VideoItemCard(item: VideoItem) {
    val host = LocalPlayerHost.current
    val selected = host?.selectedUrl == item.url
    Card(
        onClick = { host?.play(item) },
        colors = CardDefaults.cardColors(containerColor = if (selected) ThemeColor.selectedColor else ThemeColor.colorWhite)
    ) {
        Column(Modifier.padding(ThemeSize.smallMargin)) {
            Text(item.name, color = if (selected) ThemeColor.colorWhite else ThemeColor.normalColor)
            Text(item.quality, color = ThemeColor.subTitle, fontSize = ThemeSize.smallFontSize)
        }
    }
}
