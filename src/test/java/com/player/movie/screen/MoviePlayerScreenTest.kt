package com.player.movie.screen

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.UserEntity
import com.welbelor.bing.core.util.PlayerViewModel
import com.welbelor.bing.core.util.PlayerViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class MoviePlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val ep = "http://media.example/media/sample.m3u8?e="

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
        CommentCountCallback(count).onResponse(RequestUtils.getMovieInstance().getCommentCount(17L, "MOVIE"), Response.error(500, "".toResponseBody()))
        assertEquals(3, count.intValue)
    }

    @Test
    fun playsSwitchesItemsAndResumesWhereItLeft() {
        BaseApplication.instance.token = RequestUtils.getMovieInstance()
            .login(UserEntity().apply { username = "player"; password = "123456" }).execute().body()!!.token!!
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) MoviePlayerScreen(rememberNavController(), 17L) }
        val vm = ViewModelProvider(rule.activity, PlayerViewModelFactory(rule.activity))[PlayerViewModel::class.java]
        until { rule.onAllNodesWithText("第3集").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("青石巷").assertExists()
        assertEquals(ep + "1", vm.currentUrl.value)
        until { vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.isPlaying }
        val records = RequestUtils.getMovieInstance().getPlayRecord(1, 10).execute().body()!!.data as List<*>
        assertEquals(17.0, (records[0] as Map<*, *>)["id"])

        rule.onNodeWithText("第2集").performClick()
        until { vm.currentUrl.value == ep + "2" && vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.currentPosition > 500 }
        shown.value = false
        rule.waitForIdle()
        val saved = LocalStorageManager.getSavedProgress(rule.activity, 17L)
        assertTrue(saved > 500f)
        assertEquals(ep + "2", LocalStorageManager.getLastPlayed(rule.activity, 17L)?.url)

        rule.runOnIdle { vm.exoPlayer.stop() }
        shown.value = true
        rule.waitForIdle()
        until { vm.currentUrl.value == ep + "2" && vm.playbackState.value == Player.STATE_READY && vm.exoPlayer.currentPosition >= saved.toLong() }
    }
}
