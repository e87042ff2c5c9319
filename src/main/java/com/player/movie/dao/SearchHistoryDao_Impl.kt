/*
 * Stores and reads movie search history in the movie_search_history table through a RoomDatabase.
 * The constructor builds one insert adapter and one update adapter, and each pairs an SQL
 * statement with a bind routine that maps the entity's id, movieName and createTime to parameters
 * in that order. Writes run as suspending calls inside a transaction, while getAllHistory reads on
 * the calling thread without one and rebuilds entities row by row.
 */
package com.player.movie.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.player.movie.entity.MovieSearchHistoryEntity

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "INCONSISTENCY_IN_BINARY_EXPRESSION_AND_BUILDTIME_CONST")
public class SearchHistoryDao_Impl(
  __db: RoomDatabase,
) : SearchHistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMovieSearchHistoryEntity:
      EntityInsertAdapter<MovieSearchHistoryEntity>

  private val __updateAdapterOfMovieSearchHistoryEntity:
      EntityDeleteOrUpdateAdapter<MovieSearchHistoryEntity>
  init {
    this.__db = __db
    // OR REPLACE overwrites any stored row that clashes on a key, and nullif binds an id of 0 as
    // NULL, so an entity with id 0 is not written with 0 as its key.
    this.__insertAdapterOfMovieSearchHistoryEntity = object :
        EntityInsertAdapter<MovieSearchHistoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `movie_search_history` (`id`,`movie_name`,`create_time`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MovieSearchHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.movieName)
        statement.bindLong(3, entity.createTime)
      }
    }
    // The id is bound twice, as the new value and in the WHERE clause, so the row is found by its
    // current id; OR ABORT stops the statement on a constraint clash.
    this.__updateAdapterOfMovieSearchHistoryEntity = object :
        EntityDeleteOrUpdateAdapter<MovieSearchHistoryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `movie_search_history` SET `id` = ?,`movie_name` = ?,`create_time` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MovieSearchHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.movieName)
        statement.bindLong(3, entity.createTime)
        statement.bindLong(4, entity.id)
      }
    }
  }

  public override suspend fun insertHistory(history: MovieSearchHistoryEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMovieSearchHistoryEntity.insertAndReturnId(_connection,
        history)
    _result
  }

  public override suspend fun update(searchHistory: MovieSearchHistoryEntity): Int =
      performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    // handle returns the count of rows the update changed, which is 0 when no row has that id.
    _result += __updateAdapterOfMovieSearchHistoryEntity.handle(_connection, searchHistory)
    _result
  }

  public override fun getAllHistory(): List<MovieSearchHistoryEntity> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String = "select * from movie_search_history order by create_time desc"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Column positions are looked up once before stepping, and a missing column throws instead
      // of reading a wrong index.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfMovieName: Int = getColumnIndexOrThrow(_stmt, "movie_name")
      val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
      val _result: MutableList<MovieSearchHistoryEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: MovieSearchHistoryEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpMovieName: String
        _tmpMovieName = _stmt.getText(_columnIndexOfMovieName)
        val _tmpCreateTime: Long
        _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
        _item = MovieSearchHistoryEntity(_tmpId,_tmpMovieName,_tmpCreateTime)
        _result.add(_item)
      }
      // An empty table yields an empty list; otherwise rows come newest first by create_time.
      _result
    } finally {
      // Closing in finally frees the statement even when reading a row throws.
      _stmt.close()
    }
  }

  public override suspend fun clearAll(): Int = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "delete from movie_search_history"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      // After the delete has stepped, this returns how many rows it removed, which becomes the
      // method's result.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteById(id: Long): Int = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "delete from movie_search_history where id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      // The result is 0 when no row matches the given id.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * This DAO requires no converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
