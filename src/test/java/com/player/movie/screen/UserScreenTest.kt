/*
 * Compose tests cover signing in and the user centre. A NavHost wires UserScreen, LoginScreen and
 * a stub detail route that shows its argument as text, so navigating to a movie can be checked by
 * text. The Config qualifier fixes the screen size used for every test. waitFor idles the main
 * looper on each poll so that network callbacks posted there run while the test waits.
 */
package com.player.movie.screen

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alibaba.fastjson.JSON
import com.player.BaseApplication
import com.player.constant.Constant
import com.player.http.RequestUtils
import com.player.model.UserViewModel
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.UserEntity
import com.player.movie.entity.UserMsgEntity
import com.player.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class UserScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private lateinit var nav: NavHostController

    private fun waitFor(text: String) = rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the token the app saved in SharedPreferences under Constant.TOKEN.
     */
    private fun storedToken() = SharedPreferencesUtils.getParam(rule.activity, Constant.TOKEN, "")

    /**
     * The user centre shows 登录 when signed out, and tapping it opens LoginScreen. Tapping 登录 there
     * with empty fields shows the validation message, which also confirms the login screen is up.
     * The two editable fields are the username and the password, in that order.
     */
    private fun signIn(password: String) {
        rule.setContent {
            nav = rememberNavController()
            val viewModel = remember { UserViewModel() }
            NavHost(nav, "UserScreen") {
                composable("UserScreen") { UserScreen(nav, viewModel) }
                composable("LoginScreen") { LoginScreen(nav, viewModel) }
                composable("detail/{data}") { Text("detail " + it.arguments?.getString("data")) }
            }
        }
        waitFor("登录")
        rule.onNodeWithText("登录").performClick()
        waitFor("用户名和密码不能为空")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("player")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        rule.onNodeWithText("登录").performClick()
    }

    @Test
    fun aWrongPasswordShowsTheBackendMessageAndStoresNothing() {
        // The backend rejects this password, and its message "fail" is shown while neither the
        // in-memory nor the stored token changes and the login screen stays open.
        signIn("654321")
        waitFor("fail")
        assertEquals("", BaseApplication.instance.token)
        assertEquals("", storedToken())
        assertEquals("LoginScreen", nav.currentDestination?.route)
    }

    @Test
    fun anExpiredTokenLeavesTheUserCentreShowingNoCounts() {
        BaseApplication.instance.token = "expired"
        rule.setContent { UserScreen(rememberNavController(), remember { UserViewModel() }) }
        // The loop idles the looper for about 3 s in 100 ms steps, so the user-message request can
        // finish. The favourites label must still show no count before the newline.
        repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        rule.onNodeWithText("\n收藏").assertExists()
    }

    @Test
    fun signingInOpensTheUserCentreWithTheUsersListsAndCounts() {
        val user = UserEntity().also { it.username = "player"; it.password = "123456" }
        // Test data is prepared through the API: log in, add movie 2 to favourites, record movie 1
        // as played, and read the counts the screen should show.
        BaseApplication.instance.token = RequestUtils.getMovieInstance().login(user).execute().body()!!.token!!
        RequestUtils.getMovieInstance().saveFavorite(2).execute()
        RequestUtils.getMovieInstance().savePlayRecord(MovieEntity(id = 1)).execute()
        // The response data is untyped, so it is turned into JSON and parsed back as
        // UserMsgEntity.
        val msg = JSON.parseObject(JSON.toJSONString(RequestUtils.getMovieInstance().getUserMsg().execute().body()!!.data), UserMsgEntity::class.java)
        // The token is cleared so the UI sign-in starts from a signed-out state.
        BaseApplication.instance.token = ""

        signIn("123456")
        waitFor("爱看电影")
        assertEquals(BaseApplication.instance.token, storedToken())
        assertEquals("player", BaseApplication.instance.userEntity.username)
        waitFor("${msg.favoriteCount}\n收藏")
        waitFor("${msg.playRecordCount}\n播放记录")
        waitFor("星河远航")
        // The second clickable node is the favourite movie, and clicking it navigates to the stub
        // detail route with id 2.
        rule.onAllNodes(hasClickAction())[1].performClick()
        waitFor("detail 2")
    }
}
