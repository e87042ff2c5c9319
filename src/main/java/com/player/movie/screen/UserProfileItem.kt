/*
 * Places UserProfile as a lazy list item, forwarding the user view model and navigation controller
 * unchanged.
 */
package com.player.movie.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.player.model.UserViewModel

@Composable
fun LazyItemScope.UserProfileItem(
    userViewModel : UserViewModel,
    navController: NavHostController,
) {
    UserProfile(userViewModel,navController);
}
