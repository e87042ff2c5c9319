/*
 * Shows the app's main screen: a three-tab bottom bar over a content area, inside the app theme.
 * Tab switching is driven by a local integer index rather than by navigation, and the same index
 * picks the content composable, the highlighted icon and label colour, and whether the bar is
 * shown. The nav back stack is only read, to set each item's selected flag from the current
 * destination's route hierarchy. Indices 0 and 1 keep the bar and show the home or movie screen,
 * while any other index hides it and shows ReelsScreen.
 */
package com.player.movie.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.welbelor.bing.presentation.ReelsScreen
import com.player.model.UserViewModel
import com.player.theme.MymovieTheme
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize

@Composable
fun MainScreen(navController: NavHostController, viewModel: UserViewModel) {
    // The list order fixes each item's index, and that index is what bottomSelectedState stores
    // and what the content switch reads, so reordering entries changes which screen each tab
    // opens.
    val items = listOf(
        NavigationItem.Home,
        NavigationItem.Movie,
        NavigationItem.My,
    )
    // Holds tab indices, not route strings; with the order above, Home (0) and Movie (1) keep the
    // bar and My (2) does not.
    val routesWithBottomBar = setOf(0, 1)
    // Kept with remember, so it survives recomposition but starts again at 0, the Home tab,
    // whenever this composable enters the composition anew.
    var bottomSelectedState by remember {
        mutableIntStateOf(0)
    }
    MymovieTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            Scaffold(
                bottomBar = {
                    val currentBackStackEntry by navController.currentBackStackEntryAsState()
                    val currentDestination: NavDestination? = currentBackStackEntry?.destination
                    // The bar is visible only while the selected tab index is one of routesWithBottomBar
                    val showBottomBar = routesWithBottomBar.contains(bottomSelectedState)
                    AnimatedVisibility(
                        visible = showBottomBar,
                        enter = slideInVertically(initialOffsetY = { it }),
                        exit = slideOutVertically(targetOffsetY = { it })
                    ) {
                        // Only the slide animation is tied to visibility; the bar's own content is
                        // rebuilt from the same index on every recomposition.
                        BottomNavigation(
                            backgroundColor = ThemeColor.colorWhite,
                        ) {
                            items.forEachIndexed { index, navigationItem ->
                                val selected = currentDestination?.hierarchy?.any { it.route == navigationItem.route } ?: false
                                // A click only stores the index; it does not call navController,
                                // so the back stack and the selected flag above stay unchanged.
                                BottomNavigationItem(
                                    selected = selected,
                                    onClick = {
                                        bottomSelectedState = index
                                    },
                                    icon = {
                                        Image(
                                            painter = painterResource(id = if (bottomSelectedState == index) navigationItem.selectItemRes else navigationItem.unSelectItemRes),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(ThemeSize.middleIcon)
                                                .padding(ThemeSize.miniMargin)
                                        )
                                    },
                                    label = {
                                        Text(
                                            text = navigationItem.title,
                                            color = if (bottomSelectedState == index) ThemeColor.selectedColor else ThemeColor.normalColor,
                                            fontSize = ThemeSize.normalFontSize,
                                            fontWeight = FontWeight.Normal
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            ) { innerPadding ->
                when (bottomSelectedState) {
                    // innerPadding is passed on so content is laid out clear of the bar; the else
                    // branch catches index 2 and any other value.
                    0 -> MovieHomeScreen(navController, innerPadding)
                    1 -> MovieScreen(navController, innerPadding, null)
                    else -> ReelsScreen(navController)
                }
            }
        }
    }
}
