/*
 * Defines the Room database that holds search history, videos, banners, base info and categories,
 * and hands out one DAO per table. getInstance keeps a single process-wide instance built from the
 * application context, so the database is not tied to the lifetime of an Activity.
 */
package com.player.movie.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.player.utils.Converters
import androidx.sqlite.db.SupportSQLiteDatabase

import com.player.movie.dao.BannerDao
import com.player.movie.dao.BaseDao
import com.player.movie.dao.CategoryDao
import com.player.movie.dao.SearchHistoryDao
import com.player.movie.dao.VideoDao
import com.player.movie.entity.BannerEntity
import com.player.movie.entity.BaseEntity
import com.player.movie.entity.CategoryEntity
import com.player.movie.entity.MovieSearchHistoryEntity
import com.player.movie.entity.VideoEntity

/**
 * 应用数据库
 */
@Database(
    entities = [MovieSearchHistoryEntity::class,
        VideoEntity::class,
        BannerEntity::class,
        BaseEntity::class,
        CategoryEntity::class], version = 5)
/**
 * The Converters class is registered for every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun baseDao(): BaseDao

    abstract fun categoryDao(): CategoryDao

    abstract fun bannerDao(): BannerDao

    abstract fun videoDao(): VideoDao

    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {
        /**
         * Volatile makes an instance built under the lock visible to threads that read it without
         * taking the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(

                    context.applicationContext,
                    AppDatabase::class.java,
                    "search.db"
                ).fallbackToDestructiveMigration(true).addCallback(
                    object : RoomDatabase.Callback() {
                    // Runs only when the database file is first created, and seeds the base table
                    // with a row of id 1.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        //初始化数据操作
                        db.execSQL("INSERT INTO base (id,appName,appHome,appMessage,appEmail,adUnitId,version,updateStatus) VALUES(1,'','','','','', '1.0.0', 1)")
                    }
                }).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
