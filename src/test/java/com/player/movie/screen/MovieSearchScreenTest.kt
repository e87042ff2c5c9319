/*
 * Compose tests run the movie search screen: typing a keyword, the history kept in
 * BaseApplication.sdDb, and paging when the list is scrolled to its end. A further test calls the
 * top-level loadData function directly with plain mutable states to check how it ends loading.
 * waitFor polls for up to 15 s until a node with the given text exists.
 */
package com.player.movie.screen

import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MovieSearchScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val dao = BaseApplication.sdDb.searchHistoryDao()

    private fun waitFor(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aSearchShowsResultsAndIsKeptInTheHistory() {
        rule.setContent { MovieSearchScreen(rememberNavController()) }
        // Typing into the only editable field starts the search; the header then shows a result
        // count of 4.
        rule.onNode(hasSetTextAction()).performTextInput("悬疑")
        waitFor("搜索结果（4）")
        waitFor("长夜追凶")
        // The history query runs on Dispatchers.IO, off the main thread, and its first row must
        // hold the keyword just searched.
        assertEquals("悬疑", runBlocking(Dispatchers.IO) { dao.getAllHistory().first().movieName })
        // With the field cleared, the screen shows the history section, and tapping an entry runs
        // that search again.
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitFor("搜索历史")
        waitFor("悬疑")
        rule.onNodeWithText("悬疑").performClick()
        waitFor("搜索结果（4）")
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPage() {
        // "," is in every label, so all 20 movies fill the first page and page 2 comes back empty.
        rule.setContent { MovieSearchScreen(rememberNavController(), ",") }
        waitFor("搜索结果（20）")
        // Index 20 is past the 20 loaded items, which makes the list request the next page.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(20)
        // Loading has finished once the "上拉加载更多" footer is gone, the last movie shows and no
        // indeterminate progress indicator remains.
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText("上拉加载更多").fetchSemanticsNodes().isEmpty() && rule.onAllNodesWithText("小城日记").fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        // The count still reads 20, so the empty second page appended and duplicated nothing.
        waitFor("搜索结果（20）")
    }

    @Test
    fun anEmptyKeywordOrAFailedRequestEndsLoading() {
        val job = mutableStateOf<Job?>(null)
        val state = mutableStateOf(SearchState())
        // With a default SearchState, loadData starts no job and leaves isLoading false.
        loadData(job, state, dao, 1)
        assertFalse(state.value.isLoading)
        assertNull(job.value)
        // A 70,000-character keyword makes the request fail. Each poll idles the main looper so
        // the callback posted there can clear isLoading and set isError.
        state.value = SearchState(keyword = "x".repeat(70_000))
        loadData(job, state, dao, 1)
        rule.waitUntil(15_000) { shadowOf(getMainLooper()).idle(); !state.value.isLoading }
        assertTrue(state.value.isError)
    }
}
