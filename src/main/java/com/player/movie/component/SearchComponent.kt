/*
 * Shows a header bar with a menu button that opens the side menu, plus a rounded search field
 * whose text is a keyword fetched once from the movie service for the given classify. Tapping the
 * field or its search icon opens the movie search screen, passing the keyword as the URL-encoded
 * data argument. The Retrofit callback writes the keyword into remembered state, which the Text
 * and the search button both read.
 */
package com.player.movie.component

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alibaba.fastjson.JSON
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.movie.entity.MovieEntity
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.theme.ThemeStyle

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Composable
fun SearchComponent(classify: String, navController: NavHostController) {
    Row(modifier = ThemeStyle.boxDecoration) {
        // Starts empty, so the field shows no text and the search icon stays disabled until the
        // request succeeds; remember keeps the value across recompositions.
        val keyword = remember { mutableStateOf("") }
        IconButton(
            onClick = { navController.navigate("SideMenuScreen") },
            modifier = Modifier
                .size(40.dp)
                .padding(end = ThemeSize.smallMargin)
        ) {
            // An empty Badge draws a small dot on the menu icon.
            BadgedBox(badge = { Badge() }) {
                Icon(
                    Icons.Rounded.Menu,
                    contentDescription = "",
                    tint = ThemeColor.colorLighter,
                )
            }
        }
        Row(modifier = Modifier
            .padding(start = ThemeSize.containerPadding)
            .background(color = ThemeColor.colorBg, RoundedCornerShape(ThemeSize.middleAvater))
            .clickable {
                // Uri.encode escapes spaces and reserved characters so the keyword stays one route
                // argument; unlike the icon button, the row navigates even when the keyword is
                // empty.
                navController.navigate("MovieSearchScreen?data=${Uri.encode(keyword.value)}")
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Call object is rebuilt on each recomposition, but LaunchedEffect(Unit) runs only
            // once per entry into composition, so only the first one is enqueued.
            val getKeyWordService = RequestUtils.getMovieInstance().getKeyWord(classify)
            LaunchedEffect(Unit) {
                getKeyWordService
                    .enqueue(object : Callback<ResultEntity> {
                        override fun onResponse(call: Call<ResultEntity>, response: Response<ResultEntity>) {
                            val body = response.body()
                            // Serializes data back to JSON, or an empty list when the body or data
                            // is null, then parses it as a single MovieEntity.
                            val data = JSON.toJSONString(body?.data ?: listOf<MovieEntity>())
                            val movie = JSON.parseObject(data, MovieEntity::class.java)
                            // A null parse result leaves the keyword as empty text.
                            keyword.value = movie?.movieName ?: ""
                        }

                        // On failure the keyword stays empty, leaving the field blank and the
                        // search icon disabled.
                        override fun onFailure(call: Call<ResultEntity>, t: Throwable) {
                            println("错误")
                        }
                    })
            }
            Text(
                text = keyword.value,
                modifier = Modifier
                    .weight(1F)
                    .padding(start = 8.dp, end = 8.dp),
                style = TextStyle(color = ThemeColor.normalColor)
            )
            // Enabled only when the keyword has a non-whitespace character.
            IconButton(
                onClick = {
                    navController.navigate("MovieSearchScreen?data=${Uri.encode(keyword.value)}")
                },
                modifier = Modifier.size(32.dp),
                enabled = keyword.value.isNotBlank(),
            ) {
                BadgedBox(badge = { Badge() }) {
                    Icon(
                        Icons.Rounded.Search,
                        contentDescription = "",
                        tint = ThemeColor.colorLighter,
                    )
                }
            }
        }
    }
}
