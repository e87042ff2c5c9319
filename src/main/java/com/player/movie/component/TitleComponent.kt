/*
 * Draws a section header row with a short accent-colored vertical bar and a bold title on the
 * left, plus a gray "更多" link on the right that opens MovieListScreen for this title. The outer
 * Row uses SpaceBetween to push the two groups to opposite edges. The inner Row keeps the bar and
 * the title vertically centered together.
 */
package com.player.movie.component

import android.net.Uri
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize

@Composable
fun TitleComponent(
    title: String,
    controller: NavHostController? = null
) {
    val lightGray = Color.LightGray
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ThemeSize.smallMargin),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Explicit height and width with a background fill make this Divider draw as a small
            // vertical accent bar, not a full-width horizontal rule.
            Divider(
                modifier = Modifier
                    .height(ThemeSize.containerPadding)
                    .width(ThemeSize.lineWidth)
                    .background(ThemeColor.activeColor)
            )
            // The start padding keeps the title smallMargin away from the bar.
            Text(
                title,
                modifier = Modifier.padding(start = ThemeSize.smallMargin),
                fontWeight = FontWeight.Bold
            )
        }
        // The link appears only when a controller is passed; with the default null the header
        // shows just the title.
        if (controller != null) {
            // Because remember sits inside the if, this interaction source is dropped when the
            // controller becomes null, and a new one is created if a controller is passed again.
            val interactionSource = remember { MutableInteractionSource() }
            // The press feedback comes from the current composition's indication, so the link
            // follows the surrounding theme.
            val indication = LocalIndication.current
            // The click serializes the title as a JSON string literal, so the route carries it
            // quoted and escaped (Action becomes "Action"), encoded so that & or # stay in it. The
            // receiving screen must parse the argument as JSON rather than read it raw.
            Text(
                text = "更多",
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = indication,
                        onClick = {
                            val data = JSON.toJSONString(title)
                            controller.navigate("MovieListScreen?data=${Uri.encode(data)}")
                        }
                    )
                    .padding(start = 16.dp),
                color = lightGray,
                fontSize = 14.sp
            )
        }
    }
}
