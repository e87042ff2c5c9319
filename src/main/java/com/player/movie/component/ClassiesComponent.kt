/*
 * Renders a 30dp-tall horizontal strip of category labels from the repository's categories flow,
 * and turns a tap on a label into navigation. The tapped entity's category is serialized to JSON
 * with fastjson, URL-encoded and passed as the data argument of the MovieListScreen route, so that
 * screen must decode and parse it back. The strip is empty until the flow emits.
 */
package com.player.movie.component

import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alibaba.fastjson.JSON
import com.player.Repository.MediaRepository

/**
 * Horizontal row of category tabs; tapping one opens the movie list for that category.
 */
@Composable
fun ClassiesComponent(navController: NavHostController) {
    // remember keeps one repository across recompositions; without it each recomposition would
    // build a new instance and restart collection of its flow.
    val repository = remember { MediaRepository() }
    // Starts from an empty list, so nothing is drawn before the first emission, and each later
    // emission recomposes the row.
    val categories by repository.categories.collectAsState(emptyList())
    LazyRow(
        modifier = Modifier
            .navigationBarsPadding()
            .height(30.dp)
            .fillMaxWidth(),
        horizontalArrangement =
            Arrangement.spacedBy(
                12.dp, Alignment.CenterHorizontally
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items(categories) { entity ->
            Column(
                Modifier
                    .widthIn(min = 80.dp)
                    .pointerInput(Unit) {
                        // The encoding is needed because the JSON holds quotes, braces and
                        // possibly & or ? characters that would otherwise break parsing of the
                        // route's query.
                        detectTapGestures(
                            onTap = {
                                val cate = JSON.toJSONString(entity.category)
                                navController.navigate("MovieListScreen?data=${Uri.encode(cate)}")
                            },
                        )
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The label stays on one line, and long names end in an ellipsis. wrapContentWidth
                // after fillMaxWidth centres the measured text inside the column, which is at
                // least 80dp wide.
                Text(
                    text = entity.classify,
                    modifier = Modifier
                        .fillMaxWidth()  // 确保占满父容器
                        .padding(horizontal = 8.dp)   // 文本内部留白
                        .wrapContentWidth(),  // 文本居中对齐
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}
