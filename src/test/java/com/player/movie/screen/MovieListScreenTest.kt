/*
 * Hosts MovieListScreen as the only route, seeded through a data argument. The tests check each
 * form of the argument, paging that stops on a short page, and filters that reload the list and
 * persist through ClassifyState. They also drive loadMovieData's error and retry path directly.
 */
package com.player.movie.screen

import android.os.Looper.getMainLooper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.movie.entity.ClassifyState
import com.player.movie.entity.MovieEntity
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(AndroidJUnit4::class)
class MovieListScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set inside setContent, so tests can navigate with it on the UI thread.
     */
    private lateinit var nav: NavHostController

    private fun open(data: String) = rule.setContent {
        nav = rememberNavController()
        NavHost(nav, "MovieListScreen?data={data}") {
            // The start route carries no data, so the argument's default value supplies it.
            composable("MovieListScreen?data={data}", listOf(navArgument("data") { defaultValue = data })) {
                MovieListScreen(nav, it.arguments?.getString("data")!!)
            }
        }
    }

    private fun waitFor(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun opensOnEachFormOfTheArgument() {
        open("热门")
        waitFor("搜索结果（9）")
        // A bare category, a quoted keyword and a URL-encoded JSON filter object are all accepted,
        // giving 9, 3 and 1 results respectively.
        for ((data, count) in listOf("\"预告\"" to 3, URLEncoder.encode("""{"category":"最新","area":"香港"}""", "UTF-8") to 1)) {
            rule.runOnUiThread { nav.navigate("MovieListScreen?data=$data") }
            waitFor("搜索结果（$count）")
        }
        waitFor("海上灯塔")
    }

    @Test
    fun pagesUntilAShortPage() {
        open("电影")
        waitFor("搜索结果（15）")
        Thread.sleep(1_100)
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("星河远航"))).performScrollToIndex(15)
        // Page 2 adds one movie, so 15 + 1 = 16. Because that page is short, the load-more footer
        // goes away.
        waitFor("搜索结果（16）")
        rule.onNodeWithText("上拉加载更多").assertDoesNotExist()
    }

    @Test
    fun chosenFiltersReloadTheListAndAreKeptForTheNextVisit() {
        open("热门")
        waitFor("2022")
        rule.onNodeWithText("2022").performClick()
        waitFor("搜索结果（2）")
        // A fresh ClassifyState reads back what the screen stored, so year 2022 and category 热门
        // carry over to the next visit.
        val next = ClassifyState(rule.activity)
        rule.waitUntil(5_000) { next.selectedParams["year"] == "2022" && next.selectedParams["category"] == "热门" }
    }

    @Test
    fun aFailedPageEndsLoadingAndCanBeRetried() {
        // Using "{" as the classify makes the first load fail.
        val state = mutableStateOf(ClassState("{"))
        val job = mutableStateOf<Job?>(null)
        val cache = mutableMapOf<String, MovieEntity>()
        loadMovieData(job, state, cache, 1)
        // Idles the main looper on each poll, so the result posted back reaches state.
        rule.waitUntil(15_000) { shadowOf(getMainLooper()).idle(); !state.value.isLoading }
        assertTrue(state.value.isError)
        state.value = state.value.copy(classify = "热门")
        // Retrying at the current page with a valid classify clears the error and loads 9 results.
        loadMovieData(job, state, cache, state.value.currentPage)
        rule.waitUntil(15_000) { shadowOf(getMainLooper()).idle(); !state.value.isLoading }
        assertFalse(state.value.isError)
        assertEquals(9, state.value.results.size)
    }
}
