/*
 * Stores, reads, searches, pages and deletes rows of a single `videos` table through Room, turning
 * each row into a VideoEntity and back. The four writers (insertAll, update, clearAll, deleteById)
 * run inside a write transaction through performSuspending. search and getLastVideo return Flows
 * that run their query again whenever Room reports a change to `videos`, and pagingSource hands
 * its limit/offset windowing to LimitOffsetPagingSource. All three read paths map rows the same
 * way: look up the 28 column indexes by name, step through the rows, then build each entity from
 * positional arguments. The column lists in the insert and update SQL, the bind indexes and the
 * constructor argument order must stay in step with each other.
 */
package com.player.movie.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.player.movie.entity.VideoEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Takes the RoomDatabase it runs against and builds both write adapters once in init, so each call
 * reuses the same SQL text and binding logic. The database reference is the only state the methods
 * share.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class VideoDao_Impl(
  __db: RoomDatabase,
) : VideoDao {
  /**
   * Source of connections for the writers, and the database that createFlow and
   * LimitOffsetPagingSource watch for changes to `videos`.
   */
  private val __db: RoomDatabase

  /**
   * Writes whole entities with INSERT OR REPLACE; only insertAll uses it.
   */
  private val __insertAdapterOfVideoEntity: EntityInsertAdapter<VideoEntity>

  /**
   * Overwrites every column of the row whose id matches the entity; only update uses it.
   */
  private val __updateAdapterOfVideoEntity: EntityDeleteOrUpdateAdapter<VideoEntity>
  init {
    this.__db = __db
    // Both adapters are anonymous subclasses whose SQL text and bind function are fixed at
    // construction.
    this.__insertAdapterOfVideoEntity = object : EntityInsertAdapter<VideoEntity>() {
      // The first slot passes through nullif(?, 0), so an entity with id 0 is stored with a NULL
      // id, and for an INTEGER PRIMARY KEY column SQLite then picks a new rowid. INSERT OR REPLACE
      // means that when an incoming row clashes with an existing row on the key or on any unique
      // column, the old row is deleted and the new one written, instead of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `videos` (`id`,`movieId`,`director`,`star`,`type`,`countryLanguage`,`viewingState`,`releaseTime`,`plot`,`movieName`,`isRecommend`,`img`,`classify`,`sourceName`,`sourceUrl`,`localImg`,`label`,`originalHref`,`description`,`targetHref`,`useStatus`,`score`,`category`,`ranks`,`userId`,`doubanUrl`,`verxion`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indexes start at 1 and must follow the column list in createQuery exactly, from slot
      // 1 for id to slot 28 for update_time. Moving a line here without also changing the SQL
      // stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
        // id is an Int on the entity and is widened to Long for binding.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.movieId)
        statement.bindText(3, entity.director)
        statement.bindText(4, entity.star)
        statement.bindText(5, entity.type)
        statement.bindText(6, entity.countryLanguage)
        statement.bindText(7, entity.viewingState)
        statement.bindText(8, entity.releaseTime)
        statement.bindText(9, entity.plot)
        statement.bindText(10, entity.movieName)
        statement.bindText(11, entity.isRecommend)
        statement.bindText(12, entity.img)
        statement.bindText(13, entity.classify)
        statement.bindText(14, entity.sourceName)
        statement.bindText(15, entity.sourceUrl)
        statement.bindText(16, entity.localImg)
        statement.bindText(17, entity.label)
        statement.bindText(18, entity.originalHref)
        statement.bindText(19, entity.description)
        statement.bindText(20, entity.targetHref)
        statement.bindText(21, entity.useStatus)
        statement.bindText(22, entity.score)
        statement.bindText(23, entity.category)
        statement.bindText(24, entity.ranks)
        statement.bindText(25, entity.userId)
        statement.bindText(26, entity.doubanUrl)
        statement.bindText(27, entity.verxion)
        // update_time is bound as an integer, and search and getLastVideo sort by this value.
        statement.bindLong(28, entity.updateTime)
      }
    }
    // The update adapter binds the same 28 values as the insert, plus a key for the WHERE clause.
    this.__updateAdapterOfVideoEntity = object : EntityDeleteOrUpdateAdapter<VideoEntity>() {
      // With UPDATE OR ABORT, new values that break a constraint roll back this statement and
      // raise an error for the caller. The WHERE clause adds a 29th placeholder, one more than the
      // number of columns.
      protected override fun createQuery(): String = "UPDATE OR ABORT `videos` SET `id` = ?,`movieId` = ?,`director` = ?,`star` = ?,`type` = ?,`countryLanguage` = ?,`viewingState` = ?,`releaseTime` = ?,`plot` = ?,`movieName` = ?,`isRecommend` = ?,`img` = ?,`classify` = ?,`sourceName` = ?,`sourceUrl` = ?,`localImg` = ?,`label` = ?,`originalHref` = ?,`description` = ?,`targetHref` = ?,`useStatus` = ?,`score` = ?,`category` = ?,`ranks` = ?,`userId` = ?,`doubanUrl` = ?,`verxion` = ?,`update_time` = ? WHERE `id` = ?"

      // Slots 1–28 match the insert binding, and slot 29 repeats the id for the WHERE clause.
      // Because SET `id` and WHERE `id` get the same value, the key never changes: an entity with
      // id 7 becomes SET id = 7 … WHERE id = 7.
      protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.movieId)
        statement.bindText(3, entity.director)
        statement.bindText(4, entity.star)
        statement.bindText(5, entity.type)
        statement.bindText(6, entity.countryLanguage)
        statement.bindText(7, entity.viewingState)
        statement.bindText(8, entity.releaseTime)
        statement.bindText(9, entity.plot)
        statement.bindText(10, entity.movieName)
        statement.bindText(11, entity.isRecommend)
        statement.bindText(12, entity.img)
        statement.bindText(13, entity.classify)
        statement.bindText(14, entity.sourceName)
        statement.bindText(15, entity.sourceUrl)
        statement.bindText(16, entity.localImg)
        statement.bindText(17, entity.label)
        statement.bindText(18, entity.originalHref)
        statement.bindText(19, entity.description)
        statement.bindText(20, entity.targetHref)
        statement.bindText(21, entity.useStatus)
        statement.bindText(22, entity.score)
        statement.bindText(23, entity.category)
        statement.bindText(24, entity.ranks)
        statement.bindText(25, entity.userId)
        statement.bindText(26, entity.doubanUrl)
        statement.bindText(27, entity.verxion)
        statement.bindLong(28, entity.updateTime)
        // When no row has this id, no row changes and the count that handle returns is 0.
        statement.bindLong(29, entity.id.toLong())
      }
    }
  }

  /**
   * Runs with read-only false and in a transaction, so a failure partway through the list rolls
   * back the rows this call has already inserted. The shared insert statement runs once for each
   * element in the list.
   */
  public override suspend fun insertAll(videos: List<VideoEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVideoEntity.insert(_connection, videos)
  }

  /**
   * Returns the number of changed rows, 1 when a row with the entity's id exists and 0 when none
   * does. It runs inside a write transaction like the other writers.
   */
  public override suspend fun update(videos: VideoEntity): Int = performSuspending(__db, false, true) { _connection ->
    val _result: Int = __updateAdapterOfVideoEntity.handle(_connection, videos)
    _result
  }

  /**
   * Builds a PagingSource limited to one category. For each page LimitOffsetPagingSource adds
   * LIMIT and OFFSET to this query and watches the table, invalidating itself on changes so the
   * pager loads again.
   */
  public override fun pagingSource(category: String): PagingSource<Int, VideoEntity> {
    val _rawStatement: RoomRawQuery = RoomRawQuery("SELECT * FROM videos WHERE category = ?")
    {
      // The binding is kept as a lambda so it can be replayed on each page query built from this
      // one.
      it.bindText(1, category)
    }
    // The table name "videos" given here is the one whose changes invalidate the source.
    return object : LimitOffsetPagingSource<VideoEntity>(_rawStatement, __db, "videos") {
      /**
       * Called for each page with the query that already carries LIMIT/OFFSET. It runs read-only
       * and outside a transaction.
       */
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<VideoEntity> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Replays the category binding onto the newly prepared statement. Without it the
        // placeholder stays NULL, `category = NULL` is never true, and the page comes back empty.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          // Column indexes are found by name once, before stepping, so the physical column order
          // of the table does not matter. A missing column throws before any row is read.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
          val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_stmt, "director")
          val _columnIndexOfStar: Int = getColumnIndexOrThrow(_stmt, "star")
          val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
          val _columnIndexOfCountryLanguage: Int = getColumnIndexOrThrow(_stmt, "countryLanguage")
          val _columnIndexOfViewingState: Int = getColumnIndexOrThrow(_stmt, "viewingState")
          val _columnIndexOfReleaseTime: Int = getColumnIndexOrThrow(_stmt, "releaseTime")
          val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
          val _columnIndexOfMovieName: Int = getColumnIndexOrThrow(_stmt, "movieName")
          val _columnIndexOfIsRecommend: Int = getColumnIndexOrThrow(_stmt, "isRecommend")
          val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
          val _columnIndexOfClassify: Int = getColumnIndexOrThrow(_stmt, "classify")
          val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
          val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
          val _columnIndexOfLocalImg: Int = getColumnIndexOrThrow(_stmt, "localImg")
          val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
          val _columnIndexOfOriginalHref: Int = getColumnIndexOrThrow(_stmt, "originalHref")
          val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
          val _columnIndexOfTargetHref: Int = getColumnIndexOrThrow(_stmt, "targetHref")
          val _columnIndexOfUseStatus: Int = getColumnIndexOrThrow(_stmt, "useStatus")
          val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
          val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
          val _columnIndexOfRanks: Int = getColumnIndexOrThrow(_stmt, "ranks")
          val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
          val _columnIndexOfDoubanUrl: Int = getColumnIndexOrThrow(_stmt, "doubanUrl")
          val _columnIndexOfVerxion: Int = getColumnIndexOrThrow(_stmt, "verxion")
          val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
          val _result: MutableList<VideoEntity> = mutableListOf()
          // step() returns false after the last row, so a page with no matches gives an empty
          // list.
          while (_stmt.step()) {
            val _item: VideoEntity
            val _tmpId: Int
            // id is read as a Long and narrowed to Int to match the entity's constructor
            // parameter.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpMovieId: Long
            _tmpMovieId = _stmt.getLong(_columnIndexOfMovieId)
            val _tmpDirector: String
            _tmpDirector = _stmt.getText(_columnIndexOfDirector)
            val _tmpStar: String
            _tmpStar = _stmt.getText(_columnIndexOfStar)
            val _tmpType: String
            _tmpType = _stmt.getText(_columnIndexOfType)
            val _tmpCountryLanguage: String
            _tmpCountryLanguage = _stmt.getText(_columnIndexOfCountryLanguage)
            val _tmpViewingState: String
            _tmpViewingState = _stmt.getText(_columnIndexOfViewingState)
            val _tmpReleaseTime: String
            _tmpReleaseTime = _stmt.getText(_columnIndexOfReleaseTime)
            val _tmpPlot: String
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
            val _tmpMovieName: String
            _tmpMovieName = _stmt.getText(_columnIndexOfMovieName)
            val _tmpIsRecommend: String
            _tmpIsRecommend = _stmt.getText(_columnIndexOfIsRecommend)
            val _tmpImg: String
            _tmpImg = _stmt.getText(_columnIndexOfImg)
            val _tmpClassify: String
            _tmpClassify = _stmt.getText(_columnIndexOfClassify)
            val _tmpSourceName: String
            _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
            val _tmpSourceUrl: String
            _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
            val _tmpLocalImg: String
            _tmpLocalImg = _stmt.getText(_columnIndexOfLocalImg)
            val _tmpLabel: String
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
            val _tmpOriginalHref: String
            _tmpOriginalHref = _stmt.getText(_columnIndexOfOriginalHref)
            val _tmpDescription: String
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
            val _tmpTargetHref: String
            _tmpTargetHref = _stmt.getText(_columnIndexOfTargetHref)
            val _tmpUseStatus: String
            _tmpUseStatus = _stmt.getText(_columnIndexOfUseStatus)
            val _tmpScore: String
            _tmpScore = _stmt.getText(_columnIndexOfScore)
            val _tmpCategory: String
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
            val _tmpRanks: String
            _tmpRanks = _stmt.getText(_columnIndexOfRanks)
            val _tmpUserId: String
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
            val _tmpDoubanUrl: String
            _tmpDoubanUrl = _stmt.getText(_columnIndexOfDoubanUrl)
            val _tmpVerxion: String
            _tmpVerxion = _stmt.getText(_columnIndexOfVerxion)
            val _tmpUpdateTime: Long
            _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
            // The arguments are positional and must follow the order of VideoEntity's constructor.
            // Most of them are Strings, so two swapped arguments still compile and quietly land in
            // the wrong fields.
            _item = VideoEntity(_tmpId,_tmpMovieId,_tmpDirector,_tmpStar,_tmpType,_tmpCountryLanguage,_tmpViewingState,_tmpReleaseTime,_tmpPlot,_tmpMovieName,_tmpIsRecommend,_tmpImg,_tmpClassify,_tmpSourceName,_tmpSourceUrl,_tmpLocalImg,_tmpLabel,_tmpOriginalHref,_tmpDescription,_tmpTargetHref,_tmpUseStatus,_tmpScore,_tmpCategory,_tmpRanks,_tmpUserId,_tmpDoubanUrl,_tmpVerxion,_tmpUpdateTime)
            _result.add(_item)
          }
          _result
        } finally {
          // Closing in finally frees the statement even when an index lookup or a row read throws.
          _stmt.close()
        }
      }
    }
  }

  /**
   * Returns a Flow that runs the filtered, sorted and windowed query again and emits a new list
   * each time the `videos` table changes. A null filter is skipped, while sortBy, pageSize and
   * offset are always applied.
   */
  public override fun search(
    category: String?,
    releaseTime: Int?,
    classify: String?,
    countryLanguage: String?,
    sortBy: String,
    pageSize: Int,
    offset: Int,
  ): Flow<List<VideoEntity>> {
    // Each optional filter is bound twice: once for the IS NULL test, once for the comparison.
    val _sql: String = """
        |
        |        SELECT * FROM videos WHERE
        |        (? IS NULL OR category = ?) AND
        |        (? IS NULL OR releaseTime = ?) AND
        |        (? IS NULL OR classify = ?) AND
        |        (? IS NULL OR countryLanguage = ?)
        |        ORDER BY CASE ? 
        |            WHEN 'score' THEN score 
        |            ELSE update_time 
        |        END DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    // createFlow, called with no transaction, watches `videos`, so inserts, updates and deletes
    // through this database run the block again. Each run prepares and binds its own statement.
    return createFlow(__db, false, arrayOf("videos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters 1–8 are the four filter pairs, in the order category, releaseTime, classify,
        // countryLanguage. For example, category "movie" with the rest null binds
        // 'movie','movie',NULL,NULL,NULL,NULL,NULL,NULL, so only the category test narrows the
        // result.
        var _argIndex: Int = 1
        if (category == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, category)
        }
        _argIndex = 2
        if (category == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, category)
        }
        _argIndex = 3
        if (releaseTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // releaseTime arrives as an Int and is bound as an integer, not as text.
          _stmt.bindLong(_argIndex, releaseTime.toLong())
        }
        _argIndex = 4
        if (releaseTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, releaseTime.toLong())
        }
        _argIndex = 5
        if (classify == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, classify)
        }
        _argIndex = 6
        if (classify == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, classify)
        }
        _argIndex = 7
        if (countryLanguage == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, countryLanguage)
        }
        _argIndex = 8
        if (countryLanguage == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, countryLanguage)
        }
        // The CASE compares sortBy with the exact text 'score', which sorts by the score column.
        // Any other value, including different casing, falls back to update_time, and both orders
        // run descending.
        _argIndex = 9
        _stmt.bindText(_argIndex, sortBy)
        _argIndex = 10
        // LIMIT and OFFSET count rows: pageSize 20 with offset 40 returns the 41st to 60th
        // matching rows in the chosen order.
        _stmt.bindLong(_argIndex, pageSize.toLong())
        _argIndex = 11
        _stmt.bindLong(_argIndex, offset.toLong())
        // Index lookup reads only the metadata of the result columns, so doing it after binding
        // does not change the bound values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_stmt, "director")
        val _columnIndexOfStar: Int = getColumnIndexOrThrow(_stmt, "star")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCountryLanguage: Int = getColumnIndexOrThrow(_stmt, "countryLanguage")
        val _columnIndexOfViewingState: Int = getColumnIndexOrThrow(_stmt, "viewingState")
        val _columnIndexOfReleaseTime: Int = getColumnIndexOrThrow(_stmt, "releaseTime")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfMovieName: Int = getColumnIndexOrThrow(_stmt, "movieName")
        val _columnIndexOfIsRecommend: Int = getColumnIndexOrThrow(_stmt, "isRecommend")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfClassify: Int = getColumnIndexOrThrow(_stmt, "classify")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfLocalImg: Int = getColumnIndexOrThrow(_stmt, "localImg")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOriginalHref: Int = getColumnIndexOrThrow(_stmt, "originalHref")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTargetHref: Int = getColumnIndexOrThrow(_stmt, "targetHref")
        val _columnIndexOfUseStatus: Int = getColumnIndexOrThrow(_stmt, "useStatus")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRanks: Int = getColumnIndexOrThrow(_stmt, "ranks")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDoubanUrl: Int = getColumnIndexOrThrow(_stmt, "doubanUrl")
        val _columnIndexOfVerxion: Int = getColumnIndexOrThrow(_stmt, "verxion")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _result: MutableList<VideoEntity> = mutableListOf()
        // When nothing matches, the Flow emits an empty list and does not skip the emission.
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpMovieId: Long
          _tmpMovieId = _stmt.getLong(_columnIndexOfMovieId)
          val _tmpDirector: String
          _tmpDirector = _stmt.getText(_columnIndexOfDirector)
          val _tmpStar: String
          _tmpStar = _stmt.getText(_columnIndexOfStar)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpCountryLanguage: String
          _tmpCountryLanguage = _stmt.getText(_columnIndexOfCountryLanguage)
          val _tmpViewingState: String
          _tmpViewingState = _stmt.getText(_columnIndexOfViewingState)
          val _tmpReleaseTime: String
          _tmpReleaseTime = _stmt.getText(_columnIndexOfReleaseTime)
          val _tmpPlot: String
          _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          val _tmpMovieName: String
          _tmpMovieName = _stmt.getText(_columnIndexOfMovieName)
          val _tmpIsRecommend: String
          _tmpIsRecommend = _stmt.getText(_columnIndexOfIsRecommend)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpClassify: String
          _tmpClassify = _stmt.getText(_columnIndexOfClassify)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpLocalImg: String
          _tmpLocalImg = _stmt.getText(_columnIndexOfLocalImg)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOriginalHref: String
          _tmpOriginalHref = _stmt.getText(_columnIndexOfOriginalHref)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTargetHref: String
          _tmpTargetHref = _stmt.getText(_columnIndexOfTargetHref)
          val _tmpUseStatus: String
          _tmpUseStatus = _stmt.getText(_columnIndexOfUseStatus)
          val _tmpScore: String
          _tmpScore = _stmt.getText(_columnIndexOfScore)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpRanks: String
          _tmpRanks = _stmt.getText(_columnIndexOfRanks)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpDoubanUrl: String
          _tmpDoubanUrl = _stmt.getText(_columnIndexOfDoubanUrl)
          val _tmpVerxion: String
          _tmpVerxion = _stmt.getText(_columnIndexOfVerxion)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _item = VideoEntity(_tmpId,_tmpMovieId,_tmpDirector,_tmpStar,_tmpType,_tmpCountryLanguage,_tmpViewingState,_tmpReleaseTime,_tmpPlot,_tmpMovieName,_tmpIsRecommend,_tmpImg,_tmpClassify,_tmpSourceName,_tmpSourceUrl,_tmpLocalImg,_tmpLabel,_tmpOriginalHref,_tmpDescription,_tmpTargetHref,_tmpUseStatus,_tmpScore,_tmpCategory,_tmpRanks,_tmpUserId,_tmpDoubanUrl,_tmpVerxion,_tmpUpdateTime)
          _result.add(_item)
        }
        // This list is the value the Flow emits for the current state of the table.
        _result
      } finally {
        // Each run of the block closes its own statement here before returning its list.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the 20 rows with the largest update_time, newest first, and emits again on any change to
   * `videos`. With fewer than 20 rows it emits all of them. No parameters are bound.
   */
  public override fun getLastVideo(): Flow<List<VideoEntity>> {
    val _sql: String = "select * from videos order by update_time desc limit 20 offset 0"
    // Watches the same table as search, so a write that triggers one Flow also triggers this one.
    return createFlow(__db, false, arrayOf("videos")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfDirector: Int = getColumnIndexOrThrow(_stmt, "director")
        val _columnIndexOfStar: Int = getColumnIndexOrThrow(_stmt, "star")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCountryLanguage: Int = getColumnIndexOrThrow(_stmt, "countryLanguage")
        val _columnIndexOfViewingState: Int = getColumnIndexOrThrow(_stmt, "viewingState")
        val _columnIndexOfReleaseTime: Int = getColumnIndexOrThrow(_stmt, "releaseTime")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfMovieName: Int = getColumnIndexOrThrow(_stmt, "movieName")
        val _columnIndexOfIsRecommend: Int = getColumnIndexOrThrow(_stmt, "isRecommend")
        val _columnIndexOfImg: Int = getColumnIndexOrThrow(_stmt, "img")
        val _columnIndexOfClassify: Int = getColumnIndexOrThrow(_stmt, "classify")
        val _columnIndexOfSourceName: Int = getColumnIndexOrThrow(_stmt, "sourceName")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfLocalImg: Int = getColumnIndexOrThrow(_stmt, "localImg")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOriginalHref: Int = getColumnIndexOrThrow(_stmt, "originalHref")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTargetHref: Int = getColumnIndexOrThrow(_stmt, "targetHref")
        val _columnIndexOfUseStatus: Int = getColumnIndexOrThrow(_stmt, "useStatus")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRanks: Int = getColumnIndexOrThrow(_stmt, "ranks")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDoubanUrl: Int = getColumnIndexOrThrow(_stmt, "doubanUrl")
        val _columnIndexOfVerxion: Int = getColumnIndexOrThrow(_stmt, "verxion")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _result: MutableList<VideoEntity> = mutableListOf()
        // The loop and mapping match search, so a change to VideoEntity's constructor must be made
        // in all three read paths.
        while (_stmt.step()) {
          val _item: VideoEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpMovieId: Long
          _tmpMovieId = _stmt.getLong(_columnIndexOfMovieId)
          val _tmpDirector: String
          _tmpDirector = _stmt.getText(_columnIndexOfDirector)
          val _tmpStar: String
          _tmpStar = _stmt.getText(_columnIndexOfStar)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpCountryLanguage: String
          _tmpCountryLanguage = _stmt.getText(_columnIndexOfCountryLanguage)
          val _tmpViewingState: String
          _tmpViewingState = _stmt.getText(_columnIndexOfViewingState)
          val _tmpReleaseTime: String
          _tmpReleaseTime = _stmt.getText(_columnIndexOfReleaseTime)
          val _tmpPlot: String
          _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          val _tmpMovieName: String
          _tmpMovieName = _stmt.getText(_columnIndexOfMovieName)
          val _tmpIsRecommend: String
          _tmpIsRecommend = _stmt.getText(_columnIndexOfIsRecommend)
          val _tmpImg: String
          _tmpImg = _stmt.getText(_columnIndexOfImg)
          val _tmpClassify: String
          _tmpClassify = _stmt.getText(_columnIndexOfClassify)
          val _tmpSourceName: String
          _tmpSourceName = _stmt.getText(_columnIndexOfSourceName)
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpLocalImg: String
          _tmpLocalImg = _stmt.getText(_columnIndexOfLocalImg)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpOriginalHref: String
          _tmpOriginalHref = _stmt.getText(_columnIndexOfOriginalHref)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTargetHref: String
          _tmpTargetHref = _stmt.getText(_columnIndexOfTargetHref)
          val _tmpUseStatus: String
          _tmpUseStatus = _stmt.getText(_columnIndexOfUseStatus)
          val _tmpScore: String
          _tmpScore = _stmt.getText(_columnIndexOfScore)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpRanks: String
          _tmpRanks = _stmt.getText(_columnIndexOfRanks)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpDoubanUrl: String
          _tmpDoubanUrl = _stmt.getText(_columnIndexOfDoubanUrl)
          val _tmpVerxion: String
          _tmpVerxion = _stmt.getText(_columnIndexOfVerxion)
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          _item = VideoEntity(_tmpId,_tmpMovieId,_tmpDirector,_tmpStar,_tmpType,_tmpCountryLanguage,_tmpViewingState,_tmpReleaseTime,_tmpPlot,_tmpMovieName,_tmpIsRecommend,_tmpImg,_tmpClassify,_tmpSourceName,_tmpSourceUrl,_tmpLocalImg,_tmpLabel,_tmpOriginalHref,_tmpDescription,_tmpTargetHref,_tmpUseStatus,_tmpScore,_tmpCategory,_tmpRanks,_tmpUserId,_tmpDoubanUrl,_tmpVerxion,_tmpUpdateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in one write transaction and returns how many rows were removed. On an empty
   * table it returns 0.
   */
  public override suspend fun clearAll(): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "delete from videos"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE produces no result rows, so one step() runs it to completion.
      _stmt.step()
      // Reads the connection's count of rows changed by the statement just run. That count is the
      // value the block returns.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row whose id equals the argument and returns 1, or 0 when no row has that id. Like
   * the other writers it runs in a write transaction.
   */
  public override suspend fun deleteById(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "delete from videos where id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The single placeholder is bound before step(), because step() executes the delete with
      // whatever is bound at that moment.
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      // The count reflects this delete only, because it is the most recent statement on the
      // connection.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports no type converter classes, since every value in this DAO is bound and read directly as
   * Long or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
