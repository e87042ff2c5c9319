/*
 * Builds the app's navigation graph: one NavController is created here and handed to every screen,
 * which navigate by the route strings held in RouteList. The graph starts at the launch screen,
 * and the whole host is inset by the padding the caller passes in. Several routes declare a string
 * argument "data" with an empty default; each destination reads it from its back stack entry and
 * either converts it or passes it on. The same UserViewModel instance reaches the launch, login,
 * main and user screens, so they share its state.
 */
package com.player.router

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.player.model.UserViewModel
import com.player.movie.screen.AutoUpdaterScreen
import com.player.movie.screen.ContentScreen
import com.player.movie.screen.LaunchScreen
import com.player.movie.screen.LoginScreen
import com.player.movie.screen.MainScreen
import com.player.movie.screen.MovieDetailScreen
import com.player.movie.screen.MovieHomeScreen
import com.player.movie.screen.MovieListScreen
import com.player.movie.screen.MoviePlayerScreen
import com.player.movie.screen.MovieScreen
import com.player.movie.screen.MovieSearchScreen
import com.player.movie.screen.SideMenuScreen
import com.player.movie.screen.UserScreen
import com.welbelor.bing.presentation.ReelsScreen

@Composable
fun NavHostApp(
    innerPadding: PaddingValues,
    viewModel: UserViewModel
){
    // Remembering the controller keeps the same instance and back stack across recompositions;
    // building a new one on each pass would reset navigation to the start destination.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = RouteList.LaunchScreen.description,
        modifier = Modifier.padding(innerPadding),
    ) {
        composable(route = RouteList.LaunchScreen.description) {
            LaunchScreen(navController,viewModel)
        }

        composable(route = RouteList.LoginScreen.description) {
            LoginScreen(navController,viewModel)
        }

        composable(route = RouteList.MainScreen.description) {
            MainScreen(navController,viewModel)
        }

        //MovieDetailScreen
        composable(
            route = RouteList.MovieDetailScreen.description,
            arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    // With a default declared, a missing value is delivered as the empty string
                    // rather than absent.
                    defaultValue = ""
                }

            )
        ) {
            val data = it.arguments?.getString("data")
            // Non-numeric text becomes null: "123" gives 123L, while the empty default gives null,
            // so the detail screen receives null when no id was supplied.
            val vodId: Long? = data?.toLongOrNull()
            MovieDetailScreen(navController, vodId)
        }

        composable(route = RouteList.UserScreen.description) {
            UserScreen(navController,viewModel)
        }
        composable(
            route = RouteList.MoviePlayerScreen.description,
            arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    defaultValue = ""
                }

            )
        ) {
            val data = it.arguments?.getString("data")
            // Parsed the same way as the detail id, so the player receives a Long or null, never
            // text; "42" gives 42L.
            val playUrl: Long? = data?.toLongOrNull()
            MoviePlayerScreen(navController, playUrl)
        }

        composable(route = RouteList.MovieScreen.description, arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    defaultValue = ""
                }

            )) {
            val data = it.arguments?.getString("data")
            // Zero padding is passed because the host already applies the outer inset through its
            // modifier.
            MovieScreen(navController, PaddingValues(), data)
        }

        composable(route = RouteList.ReelsScreen.description) {
            ReelsScreen(navController)
        }

        composable(
            route = RouteList.MovieSearchScreen.description,
            arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    defaultValue = ""
                }

            )
        ) {
            // The non-null assertion relies on the empty default, so with no value the search
            // screen starts from an empty string.
            val searchText = it.arguments?.getString("data")!!
            MovieSearchScreen(navController, searchText)
        }

        composable(
            route = RouteList.MovieListScreen.description,
            arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    defaultValue = ""
                }

            )
        ) {
            // As with search, an omitted value reaches the list screen as an empty initial
            // classify.
            val movieType = it.arguments?.getString("data")!!
            MovieListScreen(navController, initialClassify = movieType)
        }

        composable(route = RouteList.MovieHomeScreen.description) {
            // Zero padding again, since the host modifier already carries the inset.
            MovieHomeScreen(navController,PaddingValues())
        }

        composable(route = RouteList.SideMenuScreen.description) {
            SideMenuScreen(navController)
        }

        composable(route = RouteList.AutoUpdaterScreen.description) {
            AutoUpdaterScreen()
        }

        composable(
            route = RouteList.ContentScreen.description,
            arguments = listOf(
                navArgument("data") {
                    type = NavType.StringType
                    defaultValue = ""
                }

            )
        ) {
            // The raw string is passed through unconverted and may be empty.
            val data = it.arguments?.getString("data")
            ContentScreen(navController, data)
        }
    }
}
