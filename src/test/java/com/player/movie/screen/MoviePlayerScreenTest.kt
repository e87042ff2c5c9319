/*
 * Robolectric Compose tests run the movie player screen against the backend reached through
 * RequestUtils, and read its state from the PlayerViewModel. The test gets that view model from
 * the activity's ViewModelProvider with the same factory the screen uses, so it watches the player
 * the screen drives. The until helper moves the main looper and the Compose clock forward together
 * while it polls, so ExoPlayer callbacks and recomposition both make progress. Tests flip a
 * mutable state to remove and restore the screen, which tests what the screen saves and undoes
 * when it leaves composition.
 */
package com.player.movie.screen

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.UserEntity
import com.welbelor.bing.core.util.MediaPlayerComposable
import com.welbelor.bing.core.util.PlayerComposable
import com.welbelor.bing.core.util.PlayerViewModel
import com.welbelor.bing.core.util.PlayerViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(AndroidJUnit4::class)
class MoviePlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Base of the episode URLs: the episode number is appended, so the first episode plays ep +
     * "1".
     */
    private val ep = "http://media.example/media/sample.m3u8?e="

    /**
     * Polls cond about every 10 ms and fails with "timed out" after 20 s of wall time. Each round
     * idles the Robolectric main looper and advances the Compose test clock by 10 ms, so both
     * posted work and frame-driven work go on while the test waits.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            rule.mainClock.advanceTimeBy(10)
        }
    }

    @Test
    fun anErrorAnswerKeepsTheCommentCount() {
        val count = mutableIntStateOf(3)
        // A 500 error response must leave the count state at its earlier value, 3, instead of
        // resetting it.
        CommentCountCallback(count).onResponse(RequestUtils.getMovieInstance().getCommentCount(17L, "MOVIE"), Response.error(500, "".toResponseBody()))
        assertEquals(3, count.intValue)
    }

    @Test
    fun playsSwitchesItemsAndResumesWhereItLeft() {
        // Logging in first gives BaseApplication the token the screen's requests carry, so the
        // play record read back below belongs to this user.
        BaseApplication.instance.token = RequestUtils.getMovieInstance()
            .login(UserEntity().apply { username = "player"; password = "123456" }).execute().body()!!.token!!
        // While true the screen is composed; setting it false disposes the screen and setting it
        // true composes it again.
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) MoviePlayerScreen(rememberNavController(), 17L) }
        val vm = ViewModelProvider(rule.activity, PlayerViewModelFactory(rule.activity))[PlayerViewModel::class.java]
        // The third episode label shows once the episode list has loaded; the title check then
        // confirms the movie details arrived.
        until { rule.onAllNodesWithText("第3集").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("青石巷").assertExists()
        assertEquals(ep + "1", vm.currentUrl.value)
        until { vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.isPlaying }
        // The records arrive as JSON-decoded maps, so the id compares as the Double 17.0 rather
        // than a Long, and the first record is the movie just opened.
        val records = RequestUtils.getMovieInstance().getPlayRecord(1, 10).execute().body()!!.data as List<*>
        assertEquals(17.0, (records[0] as Map<*, *>)["id"])

        rule.onNodeWithText("第2集").performClick()
        // Waiting past 500 ms on episode 2 leaves progress large enough for the saved-progress
        // check below.
        until { vm.currentUrl.value == ep + "2" && vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.currentPosition > 500 }
        // Disposing the screen must write the progress and the last-played URL through
        // LocalStorageManager.
        shown.value = false
        rule.waitForIdle()
        val saved = LocalStorageManager.getSavedProgress(rule.activity, 17L)
        assertTrue(saved > 500f)
        assertEquals(ep + "2", LocalStorageManager.getLastPlayed(rule.activity, 17L)?.url)

        // The player is stopped before the screen returns, so a position at or beyond saved can
        // only come from the stored progress.
        rule.runOnIdle { vm.exoPlayer.stop() }
        shown.value = true
        rule.waitForIdle()
        until { vm.currentUrl.value == ep + "2" && vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.currentPosition >= saved.toLong() }
    }

    /**
     * True when at least one semantics node matches m.
     */
    private fun shown(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    /**
     * Kotlin's infix and binds tighter than !=, so this masks the window flags first and then
     * tests the keep-screen-on bit.
     */
    private fun keepsScreenOn() = rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
    /** A single tap on the player, 600 ms after anything before it, off its centre where the 播放 button shows when paused. */
    private fun tapPlayer() {
        // The counter makes until run 60 rounds of 10 ms of looper and clock time before the
        // click.
        var n = 0
        until { ++n > 60 }
        // The offset is in pixels from the root's top-left corner.
        rule.onRoot().performTouchInput { click(Offset(40f, 30f)) }
    }

    @Test
    fun controlsFollowPlaybackWithoutSeekingAndLeavingLetsTheScreenSleep() {
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) MoviePlayerScreen(rememberNavController(), 17L) }
        val vm = ViewModelProvider(rule.activity, PlayerViewModelFactory(rule.activity))[PlayerViewModel::class.java]
        until { vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.isPlaying }
        assertTrue("the play overlay is hidden while it plays", vm.isPlaying.value && !shown(hasContentDescription("播放")))
        val seeks = AtomicInteger()
        // The listener is added inside runOnIdle, on the main thread that ExoPlayer is used from,
        // and it counts only discontinuities caused by a seek.
        rule.runOnIdle {
            vm.exoPlayer.addListener(object : Player.Listener {
                override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                    if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.incrementAndGet()
                }
            })
        }
        // A tap pauses and shows the controls; 播放 resumes, and the time label follows playback.
        tapPlayer()
        until { shown(hasContentDescription("播放")) }
        rule.onAllNodes(hasContentDescription("播放"))[0].performClick()
        // The time label reaching 00:01 shows that the label follows playback after resuming.
        until { shown(hasText("00:01")) }
        until { vm.playbackState.value == Player.STATE_ENDED }
        // Playing through to the end while the label and slider update must not cause any seek.
        assertEquals("no seek while it plays", 0, seeks.get())
        // Shown again at the end (the cycle goes on 2 → 0 → 1), the slider starts at the position.
        until { !shown(hasText("00:01")) && !shown(hasText("00:02")) }
        tapPlayer(); tapPlayer()
        // A slider whose ProgressBarRangeInfo current is above 1500 starts from the ended
        // position, not from zero.
        until { shown(SemanticsMatcher("slider at the end") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let { r -> r.current > 1500f } == true }) }
        assertTrue(keepsScreenOn())
        // Disposing the screen must clear FLAG_KEEP_SCREEN_ON, which it set while shown.
        shown.value = false
        rule.waitForIdle()
        assertFalse(keepsScreenOn())
    }

    @Test
    fun playersFollowRotationAndFullscreenOnEntryAndLetTheScreenSleepWhenGone() {
        // Both players share one view model. Providing LocalConfiguration from a mutable state
        // lets the test change orientation without recreating the activity.
        val vm = ViewModelProvider(rule.activity, PlayerViewModelFactory(rule.activity))[PlayerViewModel::class.java]
        val portrait = rule.activity.resources.configuration
        val configuration = mutableStateOf(portrait)
        val player = mutableStateOf(true)
        val media = mutableStateOf(true)
        rule.setContent {
            CompositionLocalProvider(LocalConfiguration provides configuration.value) {
                Column {
                    if (player.value) PlayerComposable(vm, {}, {}, {}, isFullscreen = false, controlsMode = 0)
                    if (media.value) MediaPlayerComposable(vm, 200.dp, isFullscreen = true)
                }
            }
        }
        fun modes(): List<Int> {
            // Walks the whole view tree from the decor view so that PlayerViews inside AndroidView
            // wrappers are found.
            fun walk(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
            // Sorting drops the order of the two players, so the assertions check only which
            // resize modes are in use.
            return walk(rule.activity.window.decorView).filterIsInstance<PlayerView>().map { it.resizeMode }.sorted()
        }
        // Entering with isFullscreen = true on MediaPlayerComposable requests sensor landscape.
        assertEquals("fullscreen on entry stays landscape", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, rule.activity.requestedOrientation)
        assertEquals(listOf(AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIT), modes())
        configuration.value = Configuration(portrait).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        rule.waitForIdle()
        // In landscape the two players change mode; the list is sorted by constant value, so
        // FIXED_WIDTH comes before FILL.
        assertEquals(listOf(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FILL), modes())
        // The player left alone keeps the screen on as it recomposes, and lets it sleep once it leaves too.
        media.value = false
        rule.waitForIdle()
        configuration.value = portrait
        rule.waitForIdle()
        assertTrue(keepsScreenOn())
        player.value = false
        rule.waitForIdle()
        assertFalse(keepsScreenOn())
    }
}
