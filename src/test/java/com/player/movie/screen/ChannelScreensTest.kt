/*
 * Renders the movie channel screens and components inside a small NavHost. Its other routes only
 * print their name and data argument. The tests wait for backend content, then check navigation,
 * list paging, the error retry, the turning banner, the ad dialog's cleanup and the rating bar
 * layout.
 */
package com.player.movie.screen

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.movie.component.CategoryComponent
import com.player.movie.component.MovieListComponent
import com.player.movie.component.RatingBar
import com.player.movie.component.Swipper
import com.player.movie.component.TitleComponent
import com.player.movie.component.WebViewDialog
import com.player.movie.entity.MovieEntity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ChannelScreensTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The page under test is the start route. MovieListScreen, MoviePlayerScreen and
     * MovieSearchScreen show "route:data" as text, so a test checks a navigation by waiting for
     * that text.
     */
    private fun show(page: @Composable (NavHostController) -> Unit) = rule.setContent {
        val nav = rememberNavController()
        NavHost(nav, "page") {
            composable("page") { page(nav) }
            for (route in listOf("MovieListScreen", "MoviePlayerScreen", "MovieSearchScreen")) {
                composable("$route?data={data}") { Text("$route:" + it.arguments?.getString("data")) }
            }
        }
    }

    /**
     * Matches a node with the name that also has a text containing 分. This second condition keeps
     * plain tab or title texts with the same name from matching.
     */
    private fun card(name: String) = hasText(name) and hasText("分", substring = true)

    /**
     * Polls for up to 60 seconds until at least count nodes match. The count lets a test wait for
     * a movie that appears in two places.
     */
    private fun waitFor(matcher: SemanticsMatcher, count: Int = 1) =
        rule.waitUntil(60_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().size >= count }

    private fun waitFor(text: String) = waitFor(hasText(text))

    @Test
    fun homeShowsBannerTabsAndRowsAndOpensTheList() {
        show { MovieHomeScreen(it, PaddingValues()) }
        waitFor(card("江湖夜雨"))
        waitFor("电影")
        waitFor(hasContentDescription("背景图"))
        rule.onNodeWithText("分类").performClick()
        // The list route receives the tapped label as its data.
        waitFor("MovieListScreen:分类")
    }

    @Test
    fun aTitleWithAnAmpersandOpensItsWholeList() {
        show { TitleComponent("动作&冒险", it) }
        rule.onNodeWithText("更多").performClick()
        // The data arrives wrapped in quotes with the & intact, so the whole title reaches the
        // list.
        waitFor("MovieListScreen:\"动作&冒险\"")
    }

    @Test
    fun movieChannelShowsCategoriesAndListAndOpensThePlayer() {
        show { MovieScreen(it, PaddingValues(), null) }
        waitFor(card("北方来信"))
        // 星河远航 appears in two cards. Tapping the first opens the player with id 1.
        waitFor(card("星河远航"), 2)
        rule.onAllNodes(card("星河远航"))[0].performClick()
        waitFor("MoviePlayerScreen:1")
    }

    @Test
    fun tvChannelShowsItsCategories() {
        show { TVScreen(it, PaddingValues()) }
        waitFor(card("小城日记"))
        waitFor(card("江湖夜雨"))
        rule.onAllNodes(card("青石巷"))[0].performClick()
        // The player receives 青石巷's id, which is 17.
        waitFor("MoviePlayerScreen:17")
    }

    @Test
    fun listAppendsTheNextPageNearItsEnd() {
        show { MovieListComponent("", "电影", "Vertical", it) }
        waitFor("星河远航")
        // Before any scrolling only page 1 is loaded, so the movie from page 2 is absent.
        rule.onAllNodesWithText("北方来信").assertCountEquals(0)
        // Scrolling to index 15, just past page 1's fifteen items, brings the list near its end so
        // it loads page 2.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(15)
        waitFor("北方来信")
        rule.onNodeWithText("沙漠玫瑰").assertExists()
    }

    @Test
    fun theHorizontalListAlsoAppendsTheNextPage() {
        show { MovieListComponent("", "电影", "horizontal", it) }
        waitFor("星河远航")
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(14)
        // The scroll to index 15 is retried on each poll with its failures ignored, because that
        // index may not exist until the list has grown.
        rule.waitUntil(20_000) {
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(15) }
            rule.onAllNodesWithText("北方来信").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aListAnsweredWithAnErrorStatusOffersARetry() {
        // A 70,000-character keyword gets an error status from the backend. The list shows this as
        // a failure with a retry button.
        show { MovieListComponent("x".repeat(70_000), "电影", "Vertical", it) }
        waitFor("加载失败，请重试")
        rule.onNodeWithText("刷新").assertExists()
    }

    @Test
    fun theCategoryGridShowsNoEmptyViewWhileItsFirstPageLoads() {
        show { CategoryComponent("热门", "电影", it) }
        // This check runs right after the first composition, while page 1 is still loading.
        rule.onAllNodesWithText("暂时没有找到相关内容").assertCountEquals(0)
        waitFor(card("春日迟迟"))
        // 星河远航 appears exactly once in the grid.
        rule.onAllNodes(card("星河远航")).assertCountEquals(1)
    }

    @Test
    fun theBannerKeepsTurning() {
        rule.setContent { Swipper(List(3) { MovieEntity(id = it + 1L) }) }
        val pager = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        // Reads the pager's horizontal offset after each 3.5 seconds of compose clock. The first
        // two reads move right, the third is back at 0 and the fourth repeats the first, so the
        // three banners cycle.
        val offsets = List(4) {
            rule.mainClock.advanceTimeBy(3_500)
            pager.fetchSemanticsNode().config[SemanticsProperties.HorizontalScrollAxisRange].value()
        }
        assertTrue(offsets.toString(), 0f < offsets[0] && offsets[0] < offsets[1] && offsets[2] == 0f && offsets[3] == offsets[0])
    }

    @Test
    fun theAdDialogDestroysItsPageWhenClosed() {
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) WebViewDialog("https://ads.example/banner_320x50.html") { shown.value = false } }
        // Walks the dialog's view tree depth-first and returns the first WebView it finds.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val page = find(ShadowDialog.getLatestDialog().window!!.decorView)!!
        rule.onNodeWithContentDescription("关闭").performClick()
        rule.waitForIdle()
        assertFalse(shown.value)
        // Closing must call destroy on the WebView, which the Robolectric shadow records.
        assertTrue(shadowOf(page).wasDestroyCalled())
    }

    @Test
    fun ratingBarDrawsFiveStars() {
        rule.setContent { Column { RatingBar(9.6f); RatingBar(3f) } }
        // The number texts of both ratings start at 80dp. This means the star row in front of them
        // has the same width for 9.6 and for 3.0.
        for (text in listOf("9.6", "3.0")) rule.onNodeWithText(text).assertLeftPositionInRootIsEqualTo(80.dp)
    }
}
