/*
 * Declares Room access to the base table, which is read and updated only through the row with id
 * 1; the bulk insert replaces rows that share an id.
 */
package com.player.movie.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.player.movie.entity.BaseEntity

// 创建基础数据访问对象（DAO）
@Dao
interface BaseDao {
    // 批量插入基础数据（冲突时替换）
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<BaseEntity>)

    // 查询 id 为 1 的基础数据
    @Query("SELECT * FROM base WHERE id = 1 LIMIT 1")
    suspend fun getVersion(): BaseEntity?

    @Query("UPDATE base SET version = :newVersion, updateStatus = :status WHERE id = 1")
    suspend fun updateVersion(newVersion: String, status: Int)

    /**
     * updatedVersion and openUpdateVersion run the same UPDATE and differ only in their default
     * status, 0 or 1.
     */
    @Query("UPDATE base SET updateStatus = :status WHERE id = 1")
    suspend fun updatedVersion(status: Int = 0)

    @Query("UPDATE base SET updateStatus = :status WHERE id = 1")
    suspend fun openUpdateVersion(status: Int = 1)
}
