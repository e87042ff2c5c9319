package com.welbelor.bing.cast

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.activity.MainActivity
import com.player.movie.screen.MoviePlayerScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

// A phone's screen: on Robolectric's default 320x470 the cast panel leaves its device list no height.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class CastingTest {
    /**
     * The empty rule starts no activity; each test launches its own through ActivityScenario.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val media = "https://media.example/media/sample.mp4"
    private val hls = "http://media.example/media/sample.m3u8"

    // The panel's close button (X): the first button of its top bar, which sits beside the cast control's state box.
    private val close = hasClickAction() and hasParent(hasParent(hasParent(hasAnyChild(hasAnyChild(hasText("正在播放中"))))))

    /**
     * Each call makes a new HTTP request, so the state and uri checks in castShown come from two
     * separate reads.
     */
    private fun renderer() = JSONObject(URL("http://127.0.0.1:49152/state").readText())

    /**
     * Polls cond every 20 ms and fails with "timed out" once 40 seconds of wall time have passed.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 40_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            rule.mainClock.advanceTimeBy(20)
        }
    }

    /**
     * Searches the unmerged tree so texts inside a merged clickable still match.
     */
    private fun shown(matcher: SemanticsMatcher) = rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun tap(matcher: SemanticsMatcher) {
        until { shown(matcher) }
        rule.onAllNodes(matcher, useUnmergedTree = true)[0].performClick()
    }

    /** From the playing video: a tap shows the controls, 投射 opens the panel, the renderer is tapped, X closes it. */
    private fun castFromThePanel(y: Float, url: String) {
        // The click at y shows the controls: callers pass 300 for the feed's video and 60 for the
        // movie player's.
        rule.onRoot().performTouchInput { click(Offset(centerX, y)) }
        tap(hasContentDescription("投射"))
        tap(hasText("Living Room TV"))
        castShown(url)
    }

    /** The renderer plays [url], the panel shows its cast control in place of the device list, and X closes the panel. */
    private fun castShown(url: String) {
        // All three must hold in one pass: the renderer playing, its uri exactly url, and the
        // panel showing 正在播放中.
        until { renderer().getString("state") == "PLAYING" && renderer().getString("uri") == url && shown(hasText("正在播放中")) }
        rule.onNode(hasText("正在播放中"), useUnmergedTree = true).assertIsDisplayed()
        tap(close)
        until { !shown(hasText("Living Room TV")) }
    }

    @Test
    fun feedCastsTheEpisodeFromThePanelAboveThePlayerAndRemembersTheRenderer() {
        ActivityScenario.launch(MainActivity::class.java)
        tap(hasText("猜视频"))
        // The feed counts as loaded once a list reports three rows.
        until { shown(SemanticsMatcher("3 reels") { it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 3 }) }
        castFromThePanel(300f, "$hls?e=1-1")
        // CastPrefs holds the last device's key under last_device and its name under that key plus
        // "_name"; with no last_device the lookup reads "null_name" and the check fails.
        val prefs = context.getSharedPreferences("CastPrefs", Context.MODE_PRIVATE)
        assertEquals("Living Room TV", prefs.getString(prefs.getString("last_device", null) + "_name", null))
        // The next reel's panel casts to the remembered renderer once the scan finds it, with no tap on it.
        rule.onRoot().performTouchInput { swipeUp() }
        rule.waitForIdle()
        // No device is tapped here: the cast of episode 2-1 comes from the remembered renderer
        // alone.
        tap(hasContentDescription("投射"))
        castShown("$hls?e=2-1")
    }

    @Test
    fun moviePlayerCastsTheMovieAndKeepsItsItemList() {
        ActivityScenario.launch(MainActivity::class.java)
        tap(hasText("影视"))
        // The poster's own click: the category rows filling in above the list move it while a touch is injected.
        until { shown(hasText("长夜追凶")) }
        rule.onAllNodes(hasText("长夜追凶") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        until { shown(hasText("正片")) }
        castFromThePanel(60f, hls)
        rule.onNode(hasText("正片"), useUnmergedTree = true).assertIsDisplayed()
    }

    @Test
    fun moviePlayerCastsTheEpisodeItSwitchedTo() {
        // Hosts MoviePlayerScreen for id 17 in a bare ComponentActivity, without MainActivity's
        // navigation.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { MoviePlayerScreen(rememberNavController(), 17L) } }
        tap(hasText("第2集"))
        castFromThePanel(60f, "$hls?e=2")
    }

    @Test
    fun castAndStopReachTheRendererThroughCastingManager() {
        // The device is read from the renderer's description.xml; !! fails the test if none comes
        // back.
        val device = runBlocking { DeviceScanner(context).fetchAndParseDevice("http://127.0.0.1:49152/description.xml", "") }!!
        val manager = CastingManager(context)
        // Capacity 1 is enough because each result is polled before the next call; the queue hands
        // each callback's (ok, message) pair to the test thread, whatever thread the callback runs
        // on.
        val results = ArrayBlockingQueue<Pair<Boolean, String>>(1)
        val scope = CoroutineScope(Dispatchers.IO)
        manager.castToDevice("$media?a=1&b=2", device, scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(true, results.poll(10, TimeUnit.SECONDS)!!.first)
        assertEquals(CastProtocol.UPNP, manager.currentCastProtocol)
        assertEquals("PLAYING" to "$media?a=1&b=2", renderer().let { it.getString("state") to it.getString("uri") })

        manager.stopCasting(device, scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(true, results.poll(10, TimeUnit.SECONDS)!!.first)
        assertEquals("STOPPED", renderer().getString("state"))

        // With its service list emptied the device leaves no protocol to try, and the cast fails
        // with 所有协议尝试失败.
        manager.castToDevice(media, device.copy(allServices = emptyList()), scope) { ok, msg -> results.put(ok to msg) }
        assertEquals(false to "所有协议尝试失败", results.poll(10, TimeUnit.SECONDS))
    }
}
