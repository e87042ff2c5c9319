package com.player.movie.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.hasContentDescription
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
import com.player.movie.component.MovieListComponent
import com.player.movie.component.RatingBar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ChannelScreensTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(page: @Composable (NavHostController) -> Unit) = rule.setContent {
        val nav = rememberNavController()
        NavHost(nav, "page") {
            composable("page") { page(nav) }
            for (route in listOf("MovieListScreen", "MoviePlayerScreen", "MovieSearchScreen")) {
                composable("$route?data={data}") { Text("$route:" + it.arguments?.getString("data")) }
            }
        }
    }

    private fun card(name: String) = hasText(name) and hasText("分", substring = true)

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
        waitFor("MovieListScreen:分类")
    }

    @Test
    fun movieChannelShowsCategoriesAndListAndOpensThePlayer() {
        show { MovieScreen(it, PaddingValues(), null) }
        waitFor(card("北方来信"))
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
        waitFor("MoviePlayerScreen:17")
    }

    @Test
    fun listAppendsTheNextPageNearItsEnd() {
        show { MovieListComponent("", "电影", "Vertical", it) }
        waitFor("星河远航")
        rule.onAllNodesWithText("北方来信").assertCountEquals(0)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(15)
        waitFor("北方来信")
        rule.onNodeWithText("沙漠玫瑰").assertExists()
    }

    @Test
    fun ratingBarDrawsFiveStars() {
        rule.setContent { Column { RatingBar(9.6f); RatingBar(3f) } }
        for (text in listOf("9.6", "3.0")) rule.onNodeWithText(text).assertLeftPositionInRootIsEqualTo(80.dp)
    }
}
