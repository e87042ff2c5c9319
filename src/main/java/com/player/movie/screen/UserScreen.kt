/*
 * Shows the signed-in user's page. Without a token it only redirects to login. Otherwise it loads
 * page 1 of favorites once, pages play records by PAGE_SIZE, and lists a profile card, a menu and
 * two horizontal movie rows whose clicks open detail/<id>. Play-record paging is driven by
 * composition: when the last item of a full list appears, the page number rises and the keyed
 * effect requests that page. UserProfile and Menu build the card and the three-entry menu.
 */
package com.player.movie.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.model.UserViewModel
import com.player.movie.component.AvaterComponent
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.UserMsgEntity
import com.player.router.RouteList
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize
import com.player.theme.ThemeStyle

/**
 * Page length for both requests; only a full page lets paging continue.
 */
private const val PAGE_SIZE = 20

@Composable
fun UserScreen(navController: NavHostController, viewModel: UserViewModel) {
    // Navigation runs in an effect rather than during composition. Popping UserScreen inclusively
    // keeps Back from reopening it, and the early return composes nothing else.
    if (BaseApplication.instance.token == "") {
        LaunchedEffect(Unit) {
            navController.navigate(RouteList.LoginScreen.description) {
                popUpTo(RouteList.UserScreen.description) { inclusive = true }
            }
        }
        return
    }
    val favoriteMovieList = remember { mutableStateListOf<MovieEntity>() }
    val playRecordMovieList = remember { mutableStateListOf<MovieEntity>() }
    // Play records start at page 1, and the value only rises.
    val playRecordPage = remember { mutableIntStateOf(1) }
    LaunchedEffect(Unit) {
        // Copies the application's stored user into the view model, as the login does.
        viewModel.setUserEntity(BaseApplication.instance.userEntity)
        // Favorites load only once and only their first page.
        RequestUtils.getMovieInstance().getFavoriteList(1, PAGE_SIZE).enqueue(FavoriteMovieCallback(favoriteMovieList))
    }
    // Keyed on the page, so each increment issues one request for the new page.
    LaunchedEffect(playRecordPage.intValue) {
        RequestUtils.getMovieInstance().getPlayRecord(playRecordPage.intValue, PAGE_SIZE)
            .enqueue(PlayRecordMovieCallback(playRecordMovieList))
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ThemeColor.colorBg).padding(ThemeSize.containerPadding),
        verticalArrangement = Arrangement.spacedBy(ThemeSize.containerPadding)
    ) {
        item { UserProfileItem(viewModel, navController) }
        item { UserMenuItem(PaddingValues(ThemeSize.containerPadding)) }
        item {
            Column(modifier = ThemeStyle.boxDecoration) {
                Text("我的收藏")
                Spacer(Modifier.height(ThemeSize.smallMargin))
                LazyRow {
                    // Clicks build detail/<id>, matching the MovieDetailScreen pattern
                    // detail/{data}.
                    items(favoriteMovieList.size) { i ->
                        Box(Modifier.clickable { navController.navigate("detail/${favoriteMovieList[i].id}") }) {
                            FavoriteMovieItem(favoriteMovieList, i)
                        }
                        // Spacing goes between items only, not after the last.
                        if (i != favoriteMovieList.size - 1) Spacer(Modifier.width(ThemeSize.containerPadding))
                    }
                }
            }
        }
        item {
            Column(modifier = ThemeStyle.boxDecoration) {
                Text("播放记录")
                Spacer(Modifier.height(ThemeSize.smallMargin))
                LazyRow {
                    items(playRecordMovieList.size) { i ->
                        Box(Modifier.clickable { navController.navigate("detail/${playRecordMovieList[i].id}") }) {
                            PlayRecordItem(playRecordMovieList, i)
                        }
                        // A full last page means there may be more: the next page is appended.
                        if (i == playRecordMovieList.size - 1 && playRecordMovieList.size == playRecordPage.intValue * PAGE_SIZE) {
                            // Keyed on the index, so it fires once for this last position. Page 1
                            // with 20 records moves to page 2; if page 2 adds 7, the size of 27 is
                            // not 40 and paging stops.
                            LaunchedEffect(i) { playRecordPage.intValue++ }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the profile card. Avatar, name and sign come from the view model, while the three counts
 * come from one getUserMsg request and show the UserMsgEntity defaults until its callback updates
 * userMsg.
 */
@Composable
fun UserProfile(userViewModel: UserViewModel, navController: NavHostController) {
    val userMsg = remember { mutableStateOf(UserMsgEntity()) }
    LaunchedEffect(Unit) {
        RequestUtils.getMovieInstance().getUserMsg().enqueue(UserMsgCallback(userMsg))
    }
    Column(modifier = ThemeStyle.boxDecoration) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AvaterComponent(userViewModel, ThemeSize.middleAvater, null)
            Spacer(Modifier.width(ThemeSize.containerPadding))
            Column {
                Text(userViewModel.userEntity.value.username, fontSize = ThemeSize.bigFontSize)
                Text(userViewModel.userEntity.value.sign, color = ThemeColor.subTitle, fontSize = ThemeSize.smallFontSize)
            }
        }
        Spacer(Modifier.height(ThemeSize.containerPadding))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
            // Each count stacks above its label, e.g. 5 above 收藏 for five favorites.
            listOf(
                "收藏" to userMsg.value.favoriteCount,
                "播放记录" to userMsg.value.playRecordCount,
                "浏览记录" to userMsg.value.viewRecordCount
            ).forEach { (label, count) -> Text("$count\n$label", textAlign = TextAlign.Center) }
        }
    }
}

/**
 * A menu row of three entries. Each column installs its tap handler with key Unit, so the handler
 * is set up once and is not restarted on recomposition.
 */
@Composable
fun Menu(values: PaddingValues) {
    Row(
        modifier = ThemeStyle.boxDecoration.padding(values),
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        listOf(
            Triple("个人资料", Icons.Default.Person, ProfileMenuTapHandler),
            Triple("我的收藏", Icons.Default.Favorite, FavoritesMenuTapHandler),
            Triple("设置", Icons.Default.Settings, SettingsMenuTapHandler)
        ).forEach { (title, icon, handler) ->
            Column(
                modifier = Modifier.pointerInput(Unit, handler),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(icon, contentDescription = null, tint = ThemeColor.activeColor)
                Text(title, fontSize = ThemeSize.normalFontSize)
            }
        }
    }
}
