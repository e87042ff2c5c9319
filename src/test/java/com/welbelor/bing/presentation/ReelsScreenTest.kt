/*
 * Compose tests on Robolectric cover the reels feed, its episode pager, the ad banner, the episode
 * strip and the tap and fullscreen state rules. Lists are found by their semantics: the rowCount
 * of CollectionInfo tells the feed from the two-episode pager, and VerticalScrollAxisRange tells
 * where a list is scrolled. until advances wall time, the main looper and the Compose clock in 10
 * ms steps, and fails after 40 seconds.
 */
package com.welbelor.bing.presentation

import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.accompanist.systemuicontroller.SystemUiController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.welbelor.bing.domain.model.Episode
import com.welbelor.bing.presentation.components.EpisodeEntry
import com.welbelor.bing.presentation.components.FixedAdBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class ReelsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!cond()) {
            // On timeout the message carries the whole semantics tree, so the failure shows what
            // was on screen.
            check(System.currentTimeMillis() < end) { "timed out: " + rule.onRoot().printToString() }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            rule.mainClock.advanceTimeBy(10)
        }
    }

    private fun matches(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun reels(count: Int) = matches(SemanticsMatcher("$count reels") { it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == count })
    /**
     * Matches a two-row list scrolled to the end of its range when last is true, or to 0 when it
     * is false.
     */
    private fun episodePage(last: Boolean) = matches(SemanticsMatcher("episode pager") {
        it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 2 &&
                it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)?.let { r -> r.value() == if (last) r.maxValue() else 0f } == true
    })

    private fun tap() {
        // The 600 ms pause is longer than the 500 ms in which handleTapGestures drops a second
        // tap, as tapCycleRule traces, so each call counts; the click lands at 32% of the height.
        Thread.sleep(600)
        rule.onRoot().performTouchInput { click(Offset(centerX, height * 0.32f)) }
        rule.waitForIdle()
    }

    private fun open() {
        rule.setContent { ReelsScreen(rememberNavController()) }
        // The screen counts as open once the feed reports three reels.
        until { reels(3) }
    }

    @Test
    fun feedShowsAndPlaysTheStandInsReelsAndPagesOnSwipe() {
        open()
        tap()
        until { shown("00:02") }
        assertTrue(rule.onAllNodesWithContentDescription("投射").fetchSemanticsNodes().isNotEmpty())
        rule.onRoot().performTouchInput { swipeUp() }
        rule.waitForIdle()
        rule.onRoot().performTouchInput { swipeUp() }
        // After two swipes up the feed must report a fourth reel.
        until { reels(4) }
        // The third reel has one episode: when it ends the feed moves on to the fourth.
        rule.onNode(SemanticsMatcher("4 reels") { it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 4 }).performScrollToIndex(2)
        // The fourth of four reels is reached when the scroll value equals a nonzero end of the
        // range.
        until { matches(SemanticsMatcher("at the 4th reel") {
            it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 4 &&
                    it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)?.let { r -> r.maxValue() > 0 && r.value() == r.maxValue() } == true
        }) }
    }

    @Test
    fun episodesOpenInTheEpisodePagerAndSwipingChangesEpisode() {
        open()
        // Two spaced taps take the control state from 0 to 1 and then to 2, as in tapCycleRule,
        // before 第2集 is clicked.
        tap(); tap()
        rule.onNodeWithText("第2集").performClick()
        // The pager opens on episode 2, the last of its two rows; the swipe down moves it back to
        // the first.
        until { episodePage(last = true) }
        rule.onRoot().performTouchInput { swipeDown(startY = height * 0.3f, endY = height * 0.9f) }
        until { episodePage(last = false) }
    }

    @Test
    fun adBannerAllowsNoMixedContentAndStaysDownAfterAnError() {
        var loaded = 0
        val failures = mutableListOf<String>()
        rule.setContent { FixedAdBanner("https://adhost.example/banner_320x50.html", onAdLoaded = { loaded++ }, onAdFailed = { failures += it }, modifier = Modifier) }
        // The banner must build exactly one WebView; single() fails otherwise.
        val web = webViews().single()
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The console error must reach onAdFailed as "Console error: boom" and remove both the
        // WebView and any progress indicator.
        rule.runOnUiThread { web.webChromeClient!!.onConsoleMessage(ConsoleMessage("boom", "ad.js", 1, ConsoleMessage.MessageLevel.ERROR)) }
        rule.waitForIdle()
        assertEquals(listOf("Console error: boom"), failures)
        assertTrue("no spinner is left in the empty slot", webViews().isEmpty() && !matches(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)))
        // The failed page still finishes in the removed view: that is no success, and the slot stays empty.
        rule.runOnUiThread { web.webViewClient.onPageFinished(web, "https://adhost.example/banner_320x50.html") }
        rule.waitForIdle()
        assertEquals(0, loaded)
        assertTrue(webViews().isEmpty())
    }

    @Test
    fun episodeStripShowsItsExpandButton() {
        var expanded = false
        rule.setContent { EpisodeEntry(listOf(Episode("第1集", "u", "", "")), onExpand = { expanded = true }) }
        rule.onNodeWithContentDescription("展开全部分集").performClick()
        assertTrue(expanded)
    }

    /**
     * Walks the decor view depth first, each view before its children, and keeps the WebViews.
     */
    private fun webViews(): List<WebView> {
        fun walk(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(rule.activity.window.decorView).filterIsInstance<WebView>()
    }

    @Test
    fun tapCycleRule() {
        // ui is assigned during composition, which setContent has run before the block below reads
        // it.
        lateinit var ui: SystemUiController
        rule.setContent { ui = rememberSystemUiController() }
        val last = mutableLongStateOf(0L)
        val controls = mutableIntStateOf(0)
        val fullscreen = mutableStateOf(false)
        // Trace: the first call moves controls from 0 to 1; an immediate second call is dropped;
        // moving last 600 ms back lets the next call count, 1 to 2, and the one after, 2 to 0.
        // Turning fullscreen on keeps controls at 2, and turning it off sets them to 0.
        rule.runOnUiThread {
            handleTapGestures(ui, last, controls, fullscreen)
            assertEquals(1, controls.intValue)
            handleTapGestures(ui, last, controls, fullscreen)
            assertEquals("a tap within 500 ms is dropped", 1, controls.intValue)
            last.longValue -= 600
            handleTapGestures(ui, last, controls, fullscreen)
            assertEquals(2, controls.intValue)
            last.longValue -= 600
            handleTapGestures(ui, last, controls, fullscreen)
            assertEquals(0, controls.intValue)
            controls.intValue = 2
            onFullscreenToggle(fullscreen, controls)
            assertEquals(true to 2, fullscreen.value to controls.intValue)
            onFullscreenToggle(fullscreen, controls)
            assertEquals(false to 0, fullscreen.value to controls.intValue)
        }
    }
}
