/*
 * Declares the Room access methods for the banners table: replacing inserts in blocking and
 * suspending forms, and two reads of the newest banners.
 */
package com.player.movie.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.player.movie.entity.BannerEntity

@Dao
interface BannerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(banners: List<BannerEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBanners(banners: List<BannerEntity>)

    /**
     * Returns at most five rows with the newest updateTime first; getBanners runs the same query.
     */
    @Query("SELECT * FROM banners ORDER BY updateTime DESC LIMIT 5")
    fun getLatest(): List<BannerEntity>

    @Query("SELECT * FROM banners ORDER BY updateTime DESC LIMIT 5")
    fun getBanners(): List<BannerEntity>

    /** 清空所有横幅 */
    @Query("delete from banners")
    suspend fun clearAll(): Int
}
