/*
 * Places the Menu composable as a lazy list item, passing its padding through unchanged.
 */
package com.player.movie.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.UserMenuItem(values:PaddingValues){
    Menu(values)
}
