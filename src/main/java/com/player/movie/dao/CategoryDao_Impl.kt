/*
 * Implements CategoryDao over a RoomDatabase, using a Converters instance to turn the extend field
 * into JSON text on insert and back into ExtendData on read. The insert adapter writes each
 * CategoryEntity with INSERT OR REPLACE in a blocking transaction. getAll steps through the active
 * rows and builds entities, and count reads the single COUNT(*) value. Every prepared statement is
 * closed in a finally block.
 */
package com.player.movie.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.player.movie.entity.CategoryEntity
import com.player.movie.entity.ExtendData
import com.player.utils.Converters
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  private val __db: RoomDatabase

  /**
   * One Converters instance is kept for the life of this DAO and shared by the insert adapter and
   * getAll.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      // As with banners, nullif turns an id of 0 into NULL, so such a row is inserted without a
      // caller-chosen key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `categories` (`id`,`category`,`classify`,`extend`,`image`,`sort`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(index = 1, value = entity.id.toLong())
        statement.bindText(index = 2, value = entity.category)
        statement.bindText(index = 3, value = entity.classify)
        // A null JSON result is bound as SQL NULL rather than as text.
        val _tmp: String? = __converters.toJson(entity.extend)
        if (_tmp == null) {
          statement.bindNull(index = 4)
        } else {
          statement.bindText(index = 4, value = _tmp)
        }
        statement.bindText(index = 5, value = entity.image)
        statement.bindLong(index = 6, value = entity.sort.toLong())
        statement.bindLong(index = 7, value = entity.status.toLong())
      }
    }
  }

  public override fun insertAll(categories: List<CategoryEntity>): Unit = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categories)
  }

  /**
   * Returns only rows whose status is exactly 1; with 5 rows of which 2 have status 0, the list
   * holds 3.
   */
  public override fun getAll(): List<CategoryEntity> {
    val _sql: String = "SELECT * FROM categories where status=1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfClassify: Int = getColumnIndexOrThrow(_stmt, "classify")
        val _columnIndexOfExtend: Int = getColumnIndexOrThrow(_stmt, "extend")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpClassify: String
          _tmpClassify = _stmt.getText(_columnIndexOfClassify)
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfExtend)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfExtend)
          }
          val _tmpExtend: ExtendData? = __converters.fromJson(_tmp)
          // If the converter gives null for any row, error throws IllegalStateException, and
          // getAll returns nothing, not even the other rows.
          if (_tmpExtend == null) {
            error("Expected NON-NULL 'com.player.movie.entity.ExtendData', but it was NULL.")
          }
          val _tmpImage: String
          _tmpImage = _stmt.getText(_columnIndexOfImage)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          _item = CategoryEntity(_tmpId,_tmpCategory,_tmpClassify,_tmpExtend,_tmpImage,_tmpSort,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row, including those getAll leaves out, so the example above gives 5.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM categories"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // COUNT(*) yields one row even for an empty table; this fallback of 0 covers a statement
          // that returns no row.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes to be supplied from outside, because the Converters used here is
     * constructed directly in the field above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
