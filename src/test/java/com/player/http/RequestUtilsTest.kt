/*
 * Calls the movie API directly and checks its replies. These cover paging and keyword search on
 * lists, then login, the user lookup by token and a favourite round trip.
 */
package com.player.http

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.player.BaseApplication
import com.player.movie.entity.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The backend calls the app makes through RequestUtils, answered by the stand-in. */
@RunWith(AndroidJUnit4::class)
class RequestUtilsTest {
    /**
     * This is a getter, so each use asks RequestUtils for the instance again.
     */
    private val api get() = RequestUtils.getMovieInstance()
    /**
     * Takes movieName from each map in the reply's data list. A null reply or data that is not a
     * list throws.
     */
    private fun names(result: ResultEntity?) = (result!!.data as List<*>).map { (it as Map<*, *>)["movieName"] }

    @Test
    fun categoryListPagesAndSearchFiltersByKeyword() {
        // Page 1 of the 电影 category is full at 15 movies; page 2 holds the single movie left over.
        assertEquals(15, names(api.getCategoryList("", "电影", 1).execute().body()).size)
        assertEquals(listOf("北方来信"), names(api.getCategoryList("", "电影", 2).execute().body()))
        assertEquals(listOf("青石巷"), names(api.search("青石", 20, 1).execute().body()))
        assertEquals(listOf("青石巷"), names(api.searchMovies("青石", 1).execute().body()))
        assertEquals(listOf("时间旅人", "沙漠玫瑰", "北方来信"), names(api.fetchVideos("预告", 2024, 1).execute().body()))
    }

    @Test
    fun loginGivesATokenThatSelectsTheUserAndItsFavourites() {
        // Creates the application so that BaseApplication.instance exists before its token is set.
        ApplicationProvider.getApplicationContext<BaseApplication>()
        val wrong = api.login(UserEntity().apply { username = "player"; password = "000000" }).execute().body()!!
        assertNull(wrong.token)
        val login = api.login(UserEntity().apply { username = "player"; password = "123456" }).execute().body()!!
        // The token set here is what getUserData and the favourite calls use to pick the user.
        BaseApplication.instance.token = login.token!!
        assertEquals("player", (api.getUserData().execute().body()!!.data as Map<*, *>)["username"])
        assertEquals(false, api.isFavorite(20).execute().body()!!.data)
        api.saveFavorite(20).execute()
        assertEquals(true, api.isFavorite(20).execute().body()!!.data)
        // Removing the favourite restores the starting state for id 20.
        api.deleteFavorite(20).execute()
    }
}
