/*
 * Robolectric tests of the application object. The first opens its database, reads the stored
 * version and round-trips search history. The second parses JSON with fastjson into ExtendData,
 * and into an episode list built from an originalHref field.
 */
package com.player

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.player.movie.entity.ExtendData
import com.player.movie.entity.MovieSearchHistoryEntity
import com.welbelor.bing.domain.model.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BaseApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()

    @Test
    fun onCreateOpensTheDatabaseThroughItsImpl() = runBlocking(Dispatchers.IO) {
        // A fresh app starts with an empty token.
        assertEquals("", app.token)
        val db = BaseApplication.sdDb
        assertEquals("AppDatabase_Impl", db.javaClass.simpleName)
        assertEquals("1.0.0", db.baseDao().getVersion()!!.version)
        db.searchHistoryDao().insertHistory(MovieSearchHistoryEntity(movieName = "流浪地球", createTime = 1))
        db.searchHistoryDao().insertHistory(MovieSearchHistoryEntity(movieName = "长津湖", createTime = 2))
        // History comes back with the newest createTime first, so the entry with time 2 comes
        // before the entry with time 1.
        assertEquals(listOf("长津湖", "流浪地球"), db.searchHistoryDao().getAllHistory().map { it.movieName })
    }

    @Test
    fun fastjsonReadsThroughTheRegisteredDeserializers() {
        val extend = JSON.parseObject("""{"classify":"电影","area":"中国","lang":"国语","year":"2023","star":"","director":"","state":"","version":""}""", ExtendData::class.java)
        assertEquals(ExtendData("电影", "中国", "国语", "2023", "", "", "", ""), extend)
        // Inside the raw string, ${'$'} writes a literal dollar sign. originalHref holds name$url
        // pairs split by #. The expected mimes show the mapping: an m3u8 link gives
        // application/x-mpegURL and an mp4 link gives video/mp4.
        val episodes = JSON.parseObject<List<Episode>>("""{"originalHref":"第1集${'$'}https://media.example/a.m3u8#第2集${'$'}https://media.example/b.mp4"}""",
            object : TypeReference<List<Episode>>() {}.type)
        assertEquals(listOf("第1集" to "application/x-mpegURL", "第2集" to "video/mp4"), episodes.map { it.title to it.mime })
    }
}
