/*
 * Route patterns by screen. Callers fill a {data} placeholder, in the path for MovieDetailScreen
 * (detail/42) and as a query value for the other routes that carry it.
 */
package com.player.router

enum class RouteList(val description: String) {
    LaunchScreen("LaunchScreen"),
    LoginScreen("LoginScreen"),
    MainScreen("MainScreen"),
    MovieDetailScreen("detail/{data}"),
    UserScreen("UserScreen"),
    MoviePlayerScreen("MoviePlayerScreen?data={data}"),
    MovieScreen("MovieScreen?data={data}"),
    ReelsScreen("ReelsScreen"),
    MovieSearchScreen("MovieSearchScreen?data={data}"),
    MovieListScreen("MovieListScreen?data={data}"),
    MovieHomeScreen("MovieHomeScreen"),
    SideMenuScreen("SideMenuScreen"),
    AutoUpdaterScreen("AutoUpdaterScreen"),
    ContentScreen("ContentScreen?data={data}")
}
