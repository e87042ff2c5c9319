/*
 * Implements BannerDao against a RoomDatabase by running SQL through Room's connection helpers.
 * The constructor builds one insert adapter that turns each BannerEntity into an INSERT OR REPLACE
 * statement, and both insert methods share it inside a write transaction. The two read methods
 * prepare the same SELECT, look up column positions by name and step through the rows to build
 * entities. clearAll deletes every row and reports how many rows were removed.
 */
package com.player.movie.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.player.movie.entity.BannerEntity
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class BannerDao_Impl(
  __db: RoomDatabase,
) : BannerDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBannerEntity: EntityInsertAdapter<BannerEntity>
  init {
    this.__db = __db
    // The adapter binds values in the order of the column list in its query, so changing one
    // without the other shifts values into the wrong columns.
    this.__insertAdapterOfBannerEntity = object : EntityInsertAdapter<BannerEntity>() {
      // nullif turns an id of 0 into NULL, so a banner whose id is 0 is inserted without a
      // caller-chosen key, while any other id replaces the row that already has it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `banners` (`id`,`url`,`type`,`updateTime`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BannerEntity) {
        statement.bindLong(index = 1, value = entity.id.toLong())
        statement.bindText(index = 2, value = entity.url)
        statement.bindText(index = 3, value = entity.type)
        statement.bindLong(index = 4, value = entity.updateTime)
      }
    }
  }

  /**
   * Blocks the calling thread, and the flags open a writable connection inside a transaction, so a
   * failing row aborts the whole list rather than leaving part of it written.
   */
  public override fun insertAll(banners: List<BannerEntity>): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfBannerEntity.insert(_connection, banners)
  }

  /**
   * Writes the same way as insertAll but suspends instead of blocking.
   */
  public override suspend fun insertBanners(banners: List<BannerEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBannerEntity.insert(_connection, banners)
  }

  public override fun getLatest(): List<BannerEntity> {
    val _sql: String = "SELECT * FROM banners ORDER BY updateTime DESC LIMIT 5"
    // Read-only and without a transaction; an empty table gives an empty list.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name, so SELECT * still maps correctly if the column order
        // changes, and a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: MutableList<BannerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BannerEntity
          val _tmpId: Int
          // The id is read as a 64-bit integer and narrowed to Int here.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _item = BannerEntity(_tmpId,_tmpUrl,_tmpType,_tmpUpdateTime)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and row mapping as getLatest.
   */
  public override fun getBanners(): List<BannerEntity> {
    val _sql: String = "SELECT * FROM banners ORDER BY updateTime DESC LIMIT 5"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: MutableList<BannerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BannerEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _item = BannerEntity(_tmpId,_tmpUrl,_tmpType,_tmpUpdateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll(): Int {
    val _sql: String = "delete from banners"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // Reports the rows changed by the DELETE that just ran: for example 7 when the table held
        // 7 banners, or 0 when it was already empty.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
