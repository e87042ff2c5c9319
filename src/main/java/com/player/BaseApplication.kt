/*
 * Sets up process-wide state when the app starts: it stores the instance for static access, opens
 * the shared database, restores the saved token and registers global fastjson deserializers. The
 * companion members only work after onCreate has run.
 */
package com.player

import android.app.Application
import android.content.Context
import com.alibaba.fastjson.TypeReference
import com.alibaba.fastjson.parser.ParserConfig
import com.player.constant.Constant
import com.player.movie.database.AppDatabase
import com.player.movie.entity.AppStatistics
import com.player.movie.entity.ExtendData
import com.player.movie.entity.UserEntity
import com.player.utils.ExtendDataConverter
import com.player.utils.SharedPreferencesUtils
import com.player.utils.UpdateStatus
import com.welbelor.bing.domain.model.Episode
import com.welbelor.bing.domain.model.EpisodeDeserializer

class BaseApplication : Application() {

    var token: String = ""
    var userEntity = UserEntity()

    override fun onCreate() {
        super.onCreate()
        // Must come first, since context and instance read mApp, and a lateinit property throws if
        // it is read before being set.
        mApp = this

        // Throws at startup if getInstance returns null.
        sdDb = AppDatabase.getInstance(this)!!
        // Falls back to an empty string when no token was saved.
        token = SharedPreferencesUtils.getParam(this, Constant.TOKEN, "") as String

        // 注册自定义转换器
        ParserConfig.getGlobalInstance().putDeserializer(ExtendData::class.java, ExtendDataConverter())
        // Deserializers registered here apply to every parse that uses the global config.
        val globalInstance = ParserConfig.getGlobalInstance()

        // 注册类型
        globalInstance.putDeserializer(object : TypeReference<List<Episode>>() {}.type, EpisodeDeserializer())

        // 禁用自动类型支持
        globalInstance.isAutoTypeSupport = false
        AppStatistics.initialize(this)
        UpdateStatus.initialize(this)
    }

    companion object {
        lateinit var mApp:BaseApplication
        val context: Context
            get() = instance.applicationContext
        lateinit var sdDb: AppDatabase

        val instance: BaseApplication
            get() = mApp
    }
}
