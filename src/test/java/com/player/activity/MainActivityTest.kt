/*
 * Launches MainActivity under Robolectric and waits for home-tab texts. The first test starts cold
 * and taps the 影视 tab. The second stores a real login token before launch and checks that the user
 * record is filled by the time the home tab shows.
 */
package com.player.activity

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import com.player.constant.Constant
import com.player.http.RequestUtils
import com.player.movie.entity.UserEntity
import com.player.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * On each poll, moves the compose clock one second ahead so timed steps such as the splash
     * delay can pass. It stops when a node with the text exists or after 30 seconds.
     */
    private fun shows(text: String) =
        rule.waitUntil(30_000) { rule.mainClock.advanceTimeBy(1000); rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startsThroughTheSplashToTheHomeTabAndSwitchesTabs() {
        ActivityScenario.launch(MainActivity::class.java)
        shows("分类")
        rule.onAllNodesWithText("影视")[0].performClick()
        shows("星河远航")
    }

    @Test
    fun aStoredTokenRefreshesTheUserBeforeTheHomeTab() {
        val app = ApplicationProvider.getApplicationContext<BaseApplication>()
        // Logs in against the backend first, so a real token can be saved under Constant.TOKEN
        // before the activity starts.
        val login = RequestUtils.getMovieInstance().login(UserEntity().apply { username = "player"; password = "123456" }).execute().body()!!
        SharedPreferencesUtils.setParam(app, Constant.TOKEN, login.token!!)
        ActivityScenario.launch(MainActivity::class.java)
        shows("分类")
        // The username shows the user was loaded from the backend with the stored token.
        assertEquals("player", BaseApplication.instance.userEntity.username)
    }
}
