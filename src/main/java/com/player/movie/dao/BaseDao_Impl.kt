/*
 * Implements BaseDao over a RoomDatabase. Inserts go through one INSERT OR REPLACE adapter inside
 * a write transaction. getVersion reads the single row with id 1 into a BaseEntity, or returns
 * null. The three update methods bind their arguments into UPDATE statements that touch only that
 * row, and each statement is closed after use, either in a finally block or with use.
 */
package com.player.movie.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.player.movie.entity.BaseEntity
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class BaseDao_Impl(
  __db: RoomDatabase,
) : BaseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfBaseEntity: EntityInsertAdapter<BaseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBaseEntity = object : EntityInsertAdapter<BaseEntity>() {
      // Unlike the banner insert, the id is bound as given, so an id of 0 is stored as 0 and
      // replaces any existing row with that id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `base` (`id`,`version`,`appName`,`appHome`,`appMessage`,`appEmail`,`adUnitId`,`updateStatus`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BaseEntity) {
        statement.bindLong(index = 1, value = entity.id.toLong())
        statement.bindText(index = 2, value = entity.version)
        statement.bindText(index = 3, value = entity.appName)
        statement.bindText(index = 4, value = entity.appHome)
        statement.bindText(index = 5, value = entity.appMessage)
        statement.bindText(index = 6, value = entity.appEmail)
        statement.bindText(index = 7, value = entity.adUnitId)
        // updateStatus is the last of the eight placeholders and must stay aligned with the column
        // list above.
        statement.bindLong(index = 8, value = entity.updateStatus.toLong())
      }
    }
  }

  /**
   * A blocking write in a transaction; inserting an entity with id 1 replaces the row that
   * getVersion and the updates work on.
   */
  public override fun insertAll(entities: List<BaseEntity>): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfBaseEntity.insert(_connection, entities)
  }

  public override suspend fun getVersion(): BaseEntity? {
    val _sql: String = "SELECT * FROM base WHERE id = 1 LIMIT 1"
    // A suspending read without a transaction; the id filter and LIMIT 1 allow at most one row
    // back.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppHome: Int = getColumnIndexOrThrow(_stmt, "appHome")
        val _columnIndexOfAppMessage: Int = getColumnIndexOrThrow(_stmt, "appMessage")
        val _columnIndexOfAppEmail: Int = getColumnIndexOrThrow(_stmt, "appEmail")
        val _columnIndexOfAdUnitId: Int = getColumnIndexOrThrow(_stmt, "adUnitId")
        val _columnIndexOfUpdateStatus: Int = getColumnIndexOrThrow(_stmt, "updateStatus")
        val _result: BaseEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpVersion: String
          _tmpVersion = _stmt.getText(_columnIndexOfVersion)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppHome: String
          _tmpAppHome = _stmt.getText(_columnIndexOfAppHome)
          val _tmpAppMessage: String
          _tmpAppMessage = _stmt.getText(_columnIndexOfAppMessage)
          val _tmpAppEmail: String
          _tmpAppEmail = _stmt.getText(_columnIndexOfAppEmail)
          val _tmpAdUnitId: String
          _tmpAdUnitId = _stmt.getText(_columnIndexOfAdUnitId)
          val _tmpUpdateStatus: Int
          _tmpUpdateStatus = _stmt.getLong(_columnIndexOfUpdateStatus).toInt()
          _result = BaseEntity(_tmpId,_tmpVersion,_tmpAppName,_tmpAppHome,_tmpAppMessage,_tmpAppEmail,_tmpAdUnitId,_tmpUpdateStatus)
        } else {
          // When no row has id 1 the result is null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * If no row with id 1 exists, the UPDATE changes nothing and the method still returns normally,
   * since the change count is never read.
   */
  public override suspend fun updateVersion(newVersion: String, status: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE base SET version = ?, updateStatus = ? WHERE id = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Placeholders bind in SQL order: index 1 is version and index 2 is updateStatus.
      _stmt.bindText(_argIndex, newVersion)
      _argIndex = 2
      _stmt.bindLong(_argIndex, status.toLong())
      _stmt.step()
    }
  }

  /**
   * The default status of 0 comes from the BaseDao declaration, so calling updatedVersion() with
   * no argument writes 0.
   */
  public override suspend fun updatedVersion(status: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE base SET updateStatus = ? WHERE id = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _stmt.step()
    }
  }

  /**
   * Runs the same statement as updatedVersion, but its declared default is 1, so
   * openUpdateVersion() with no argument writes 1.
   */
  public override suspend fun openUpdateVersion(status: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE base SET updateStatus = ? WHERE id = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
