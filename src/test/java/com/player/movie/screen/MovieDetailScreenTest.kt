/*
 * Renders MovieDetailScreen for a logged-in user and checks where the movie comes from: the
 * backend or MediaCacheManager. It also checks the recorded view, the favourite toggle, and a
 * refused favourite when there is no token.
 */
package com.player.movie.screen

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import com.player.http.RequestUtils
import com.player.movie.entity.MovieEntity
import com.player.movie.entity.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MovieDetailScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun login() {
        // Each test starts logged in as player, using the token from a real login call.
        BaseApplication.instance.token = RequestUtils.getMovieInstance()
            .login(UserEntity().apply { username = "player"; password = "123456" }).execute().body()!!.token!!
    }

    private fun shows(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Asks the backend directly whether the movie is a favourite; the reply's data holds the
     * Boolean answer.
     */
    private fun favourite(id: Long) = RequestUtils.getMovieInstance().isFavorite(id).execute().body()!!.data

    @Test
    fun showsTheMovieFromTheBackendRecordsTheViewAndCachesIt() {
        rule.setContent { MovieDetailScreen(rememberNavController(), 1L) }
        shows("周远")
        shows("长夜追凶")
        rule.onNodeWithText("导演：林一").assertExists()
        // The plot text is shown with six leading spaces.
        rule.onNodeWithText("      一支船队驶向银河尽头。").assertExists()
        // Loading the movie from the backend also caches it under its id.
        assertEquals("星河远航", MediaCacheManager.getMovie(1L)?.movieName)
        val msg = RequestUtils.getMovieInstance().getUserMsg().execute().body()!!.data as Map<*, *>
        // The backend now counts a view for the user, so the count is no longer "0".
        assertNotEquals("0", msg["viewRecordCount"])
    }

    @Test
    fun aCachedMovieIsShownWithoutAskingTheBackend() {
        // Movie 999 exists only in the cache, so seeing its name shows the backend was not needed.
        MediaCacheManager.cacheMovie(999L, MovieEntity(id = 999L, movieName = "缓存里的电影"))
        rule.setContent { MovieDetailScreen(rememberNavController(), 999L) }
        shows("缓存里的电影")
    }

    @Test
    fun theFavouriteIconAddsAndRemovesTheFavourite() {
        assertEquals(false, favourite(3L))
        rule.setContent { MovieDetailScreen(rememberNavController(), 3L) }
        shows("山海之间")
        // The favourite icon has an empty content description, which is how it is found here. The
        // first tap adds the favourite and the second removes it.
        rule.onNodeWithContentDescription("").performClick()
        rule.waitUntil(10_000) { favourite(3L) == true }
        rule.onNodeWithContentDescription("").performClick()
        rule.waitUntil(10_000) { favourite(3L) == false }
    }

    @Test
    fun aFavouriteTheBackendRefusesShowsNoSuccess() {
        // With an empty token, the backend refuses the favourite.
        BaseApplication.instance.token = ""
        rule.setContent { MovieDetailScreen(rememberNavController(), 4L) }
        shows("风起长安")
        rule.onNodeWithContentDescription("").performClick()
        // Lets one real second pass so the request can return before the test checks that no toast
        // was shown.
        Thread.sleep(1_000)
        rule.waitForIdle()
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
