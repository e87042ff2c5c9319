/*
 * Draws the search input inside a full-width white column and ties it to the search state held by
 * the caller. Typing only updates the keyword in that state; no load starts until the search
 * action fires. On search, loadData is called with page 1 and false, but only when the keyword
 * differs from previousKeyword. previousKeyword is then set to that keyword, so repeating the same
 * search does nothing. The box's loading indicator follows isLoading from the same state.
 */
package com.player.movie.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.player.movie.dao.SearchHistoryDao
import com.player.theme.ThemeColor
import kotlinx.coroutines.Job

internal class SearchBarContent(
    private val searchHistoryDao: SearchHistoryDao,
    private val state: MutableState<SearchState>,
    private val previousKeyword: MutableState<String>,
    private val searchJob: MutableState<Job?>,
) {
    @Composable
    operator fun invoke() {
        // The 8dp top padding is applied after the background, so the gap above the box is also
        // white.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColor.colorWhite)
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The search box takes 80% of the Box's width inside its 16dp side padding and is
                // centred there.
                SearchBox(
                    keyword = state.value.keyword,
                    onKeywordChange = { newKeyword ->
                        if (newKeyword != state.value.keyword) {
                            // The inequality check skips writing an identical copy, so unchanged
                            // text causes no state update.
                            state.value = state.value.copy(keyword = newKeyword)
                        }
                    },
                    onSearch = {
                        // Reload from the first page only when the keyword differs from the last search
                        if (state.value.keyword != previousKeyword.value) {
                            // Page 1 and false are passed by position, so their meaning depends on
                            // the parameter order of loadData.
                            loadData(
                                searchJob = searchJob,
                                searchState = state,
                                searchHistoryDao = searchHistoryDao,
                                1,
                                false,
                            )
                            // The comparison is against the last searched keyword, not the last
                            // typed text. For example, with previousKeyword "cat", typing "dog"
                            // and then back to "cat" and searching triggers no reload.
                            previousKeyword.value = state.value.keyword
                        }
                        println("正确4")
                    },
                    isLoading = state.value.isLoading,
                    modifier = Modifier.fillMaxWidth(0.8f)
                        .align(Alignment.Center)
                )
            }
        }
    }
}
