/*
 * Draws one row of four equally wide tappable entries, each an icon above a text label, inside the
 * shared ThemeStyle box decoration. Tapping an entry navigates the given controller to the
 * MovieListScreen route and passes that entry's label as the data query value. The function holds
 * no state of its own. All four entries use the same layout, so a new entry means copying one
 * Column block with its own icon, label and route value.
 */
package com.player.movie.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavHostController

import com.player.R
import com.player.theme.ThemeSize
import com.player.theme.ThemeStyle

@Composable
fun ClassifyComponent(navController: NavHostController) {
    Row(
        modifier = ThemeStyle.boxDecoration,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 with fill true gives each of the four columns an equal share of the row. For
        // example, a 400 dp wide row gives each column 100 dp.
        Column(
            modifier = Modifier
                .weight(1F, true)
                .pointerInput(Unit) {
                    // Keying pointerInput on Unit starts the detector once and does not restart it
                    // on recomposition. The tap lambda keeps the navController from the first
                    // composition.
                    detectTapGestures(onTap = {
                        navController.navigate("MovieListScreen?data=${"热门"}")
                    })
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Size comes before padding, so the bottom margin is taken from inside the bigIcon
            // box. This shrinks the drawn image instead of adding space below it.
            Image(
                painter = painterResource(id = R.mipmap.icon_hot),
                contentDescription = "",
                modifier = Modifier
                    .size(ThemeSize.bigIcon)
                    .padding(bottom = ThemeSize.smallMargin)
            )
            // This label repeats the literal in the route above. Change both together, or the list
            // screen receives text that differs from what was tapped.
            Text(text = "热门")
        }
        Column(
            modifier = Modifier
                .weight(1F, true)
                .pointerInput(Unit) {
                    // Same pattern as the first entry, with this entry's label as the data value.
                    detectTapGestures(onTap = {
                        navController.navigate("MovieListScreen?data=${"预告"}")
                    })
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.mipmap.icon_play),
                contentDescription = "",
                modifier = Modifier
                    .size(ThemeSize.bigIcon)
                    .padding(bottom = ThemeSize.smallMargin)
            )
            Text(text = "预告")
        }
        Column(
            modifier = Modifier
                .weight(1F, true)
                .pointerInput(Unit) {
                    // The template inserts the literal exactly as written, with no encoding.
                    detectTapGestures(onTap = {
                        navController.navigate("MovieListScreen?data=${"最新"}")
                    })
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.mipmap.icon_top),
                contentDescription = "",
                modifier = Modifier
                    .size(ThemeSize.bigIcon)
                    .padding(bottom = ThemeSize.smallMargin)
            )
            Text(text = "最新")
        }
        Column(
            modifier = Modifier
                .weight(1F, true)
                .pointerInput(Unit) {
                    // Last of the four routes. Each passes its own label.
                    detectTapGestures(onTap = {
                        navController.navigate("MovieListScreen?data=${"分类"}")
                    })
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the icon resource and the texts differ between the four columns.
            Image(
                painter = painterResource(id = R.mipmap.icon_classify),
                contentDescription = "",
                modifier = Modifier
                    .size(ThemeSize.bigIcon)
                    .padding(bottom = ThemeSize.smallMargin)
            )
            Text(text = "分类")
        }
    }
}
