/*
 * Implements the app's Room database over five tables: search history, videos, banners, base
 * settings and categories. When Room opens the database it uses the delegate from
 * createOpenDelegate in three ways. It creates every table on a fresh file, drops them all for a
 * destructive rebuild, and checks each live table against the expected schema, rejecting the
 * database at the first table that differs. The invalidation tracker and clearAllTables list the
 * same five table names, so a table added to the schema must be added in each of these places.
 * Each DAO is built on its first request and then reused, and every DAO receives this database
 * instance.
 */
package com.player.movie.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.player.movie.dao.BannerDao
import com.player.movie.dao.BannerDao_Impl
import com.player.movie.dao.BaseDao
import com.player.movie.dao.BaseDao_Impl
import com.player.movie.dao.CategoryDao
import com.player.movie.dao.CategoryDao_Impl
import com.player.movie.dao.SearchHistoryDao
import com.player.movie.dao.SearchHistoryDao_Impl
import com.player.movie.dao.VideoDao
import com.player.movie.dao.VideoDao_Impl

import kotlin.reflect.KClass

/**
 * Subclasses AppDatabase to supply its abstract DAO accessors and Room's schema hooks; the
 * suppressions silence warnings about shadowed names and unchecked casts in this class.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to searchHistoryDao() still
   * construct only one SearchHistoryDao_Impl, and every later call returns that same object.
   */
  private val _searchHistoryDao: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDao_Impl(this)
  }

  /**
   * Same one-time construction as the search history DAO; the instance is shared by all callers of
   * baseDao().
   */
  private val _baseDao: Lazy<BaseDao> = lazy {
    BaseDao_Impl(this)
  }

  /**
   * Built on the first bannerDao() call and reused afterwards.
   */
  private val _bannerDao: Lazy<BannerDao> = lazy {
    BannerDao_Impl(this)
  }

  /**
   * Built on the first videoDao() call and reused afterwards.
   */
  private val _videoDao: Lazy<VideoDao> = lazy {
    VideoDao_Impl(this)
  }

  /**
   * Built on the first categoryDao() call and reused afterwards.
   */
  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  /**
   * Room calls this while opening the database; the schema version 5 given to the delegate is
   * compared with the version stored in the file to decide whether to create, migrate or simply
   * open it.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string is the same value createAllTables writes into room_master_table, so a
    // stored value that differs from it marks a schema that no longer matches these tables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "477e6e2108a7ed0eebb1cb612aa29c79", "b6a5631efd9e5570ac0354bf6e923f0e") {
      // Runs only for a brand-new database. IF NOT EXISTS keeps each statement harmless when the
      // object already exists, and because every column is NOT NULL, inserting a null field fails
      // at the SQLite level.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `movie_search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `movie_name` TEXT NOT NULL, `create_time` INTEGER NOT NULL)")
        // movieId is separate from the autoincrement id, and the unique index created next means
        // no two rows can share a movieId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `videos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `movieId` INTEGER NOT NULL, `director` TEXT NOT NULL, `star` TEXT NOT NULL, `type` TEXT NOT NULL, `countryLanguage` TEXT NOT NULL, `viewingState` TEXT NOT NULL, `releaseTime` TEXT NOT NULL, `plot` TEXT NOT NULL, `movieName` TEXT NOT NULL, `isRecommend` TEXT NOT NULL, `img` TEXT NOT NULL, `classify` TEXT NOT NULL, `sourceName` TEXT NOT NULL, `sourceUrl` TEXT NOT NULL, `localImg` TEXT NOT NULL, `label` TEXT NOT NULL, `originalHref` TEXT NOT NULL, `description` TEXT NOT NULL, `targetHref` TEXT NOT NULL, `useStatus` TEXT NOT NULL, `score` TEXT NOT NULL, `category` TEXT NOT NULL, `ranks` TEXT NOT NULL, `userId` TEXT NOT NULL, `doubanUrl` TEXT NOT NULL, `verxion` TEXT NOT NULL, `update_time` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_videos_movieId` ON `videos` (`movieId`)")
        // Each banner url may appear only once, enforced by the unique index on the following
        // line.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `banners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, `updateTime` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_banners_url` ON `banners` (`url`)")
        // Unlike the other tables, id here has no AUTOINCREMENT, so the row's id comes from the
        // caller rather than from SQLite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `base` (`id` INTEGER NOT NULL, `version` TEXT NOT NULL, `appName` TEXT NOT NULL, `appHome` TEXT NOT NULL, `appMessage` TEXT NOT NULL, `appEmail` TEXT NOT NULL, `adUnitId` TEXT NOT NULL, `updateStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_base_id` ON `base` (`id`)")
        // Category names are unique through index_categories_category, while classify, extend and
        // image may repeat across rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `classify` TEXT NOT NULL, `extend` TEXT NOT NULL, `image` TEXT NOT NULL, `sort` INTEGER NOT NULL, `status` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_category` ON `categories` (`category`)")
        // room_master_table holds one row with the fixed id 42, and INSERT OR REPLACE overwrites
        // that row instead of adding a second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '477e6e2108a7ed0eebb1cb612aa29c79')")
      }

      // Drops only the five entity tables; their indexes go with them in SQLite, while
      // room_master_table stays and is overwritten when createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `movie_search_history`")
        connection.execSQL("DROP TABLE IF EXISTS `videos`")
        connection.execSQL("DROP TABLE IF EXISTS `banners`")
        connection.execSQL("DROP TABLE IF EXISTS `base`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
      }

      // No seed rows are inserted, so a new database starts with all five tables empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on this connection, which lets queries observing these
      // tables learn about later writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's full-text-search sync triggers before migrations run; the empty shadow
      // table map in createInvalidationTracker shows that no FTS table is declared here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration, so the migrated schema is only checked by
      // onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in a fixed order: history, videos, banners, base, categories. For each
      // one it builds the expected TableInfo, reads the live table with read, and compares the
      // two, so only the first mismatch is reported and later tables go unchecked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMovieSearchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null, primary key position and default value;
        // id is position 1 of a one-column key, and 0 marks a column outside the key.
        _columnsMovieSearchHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovieSearchHistory.put("movie_name", TableInfo.Column("movie_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovieSearchHistory.put("create_time", TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the live table must have no foreign keys and, for search history, no
        // index either, or the comparison below fails.
        val _foreignKeysMovieSearchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMovieSearchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMovieSearchHistory: TableInfo = TableInfo("movie_search_history", _columnsMovieSearchHistory, _foreignKeysMovieSearchHistory, _indicesMovieSearchHistory)
        val _existingMovieSearchHistory: TableInfo = read(connection, "movie_search_history")
        // Equality covers columns, foreign keys and indices, so an extra column, a changed type or
        // a dropped index each make validation fail.
        if (!_infoMovieSearchHistory.equals(_existingMovieSearchHistory)) {
          // trimMargin strips each line up to its '|' marker, producing a message that names the
          // table and its entity class, then shows the expected and the found schema.
          return RoomOpenDelegate.ValidationResult(false, """
              |movie_search_history(com.player.movie.entity.MovieSearchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoMovieSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingMovieSearchHistory)
        }
        // The videos check lists 28 columns, matching the 28 created by createAllTables: INTEGER
        // for id, movieId and update_time, and TEXT for all the rest.
        val _columnsVideos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVideos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("movieId", TableInfo.Column("movieId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("director", TableInfo.Column("director", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("star", TableInfo.Column("star", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("countryLanguage", TableInfo.Column("countryLanguage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("viewingState", TableInfo.Column("viewingState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("releaseTime", TableInfo.Column("releaseTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("plot", TableInfo.Column("plot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("movieName", TableInfo.Column("movieName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("isRecommend", TableInfo.Column("isRecommend", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("img", TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("classify", TableInfo.Column("classify", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("sourceName", TableInfo.Column("sourceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("localImg", TableInfo.Column("localImg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("originalHref", TableInfo.Column("originalHref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("targetHref", TableInfo.Column("targetHref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("useStatus", TableInfo.Column("useStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("score", TableInfo.Column("score", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("ranks", TableInfo.Column("ranks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("doubanUrl", TableInfo.Column("doubanUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("verxion", TableInfo.Column("verxion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideos.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideos: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders; these must match the
        // CREATE UNIQUE INDEX for videos, since the default ascending order is read back as ASC.
        _indicesVideos.add(TableInfo.Index("index_videos_movieId", true, listOf("movieId"), listOf("ASC")))
        val _infoVideos: TableInfo = TableInfo("videos", _columnsVideos, _foreignKeysVideos, _indicesVideos)
        val _existingVideos: TableInfo = read(connection, "videos")
        if (!_infoVideos.equals(_existingVideos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |videos(com.player.movie.entity.VideoEntity).
              | Expected:
              |""".trimMargin() + _infoVideos + """
              |
              | Found:
              |""".trimMargin() + _existingVideos)
        }
        // Banners expect four columns and one unique index on url.
        val _columnsBanners: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBanners.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBanners.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBanners: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBanners: MutableSet<TableInfo.Index> = mutableSetOf()
        // Must agree with index_banners_url as created in createAllTables, or opening an existing
        // database fails validation.
        _indicesBanners.add(TableInfo.Index("index_banners_url", true, listOf("url"), listOf("ASC")))
        val _infoBanners: TableInfo = TableInfo("banners", _columnsBanners, _foreignKeysBanners, _indicesBanners)
        val _existingBanners: TableInfo = read(connection, "banners")
        if (!_infoBanners.equals(_existingBanners)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |banners(com.player.movie.entity.BannerEntity).
              | Expected:
              |""".trimMargin() + _infoBanners + """
              |
              | Found:
              |""".trimMargin() + _existingBanners)
        }
        // The base table expects eight columns, and its id is still primary key position 1 even
        // though it is not autoincremented.
        val _columnsBase: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBase.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("version", TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("appName", TableInfo.Column("appName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("appHome", TableInfo.Column("appHome", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("appMessage", TableInfo.Column("appMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("appEmail", TableInfo.Column("appEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("adUnitId", TableInfo.Column("adUnitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBase.put("updateStatus", TableInfo.Column("updateStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBase: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBase: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expects the separate unique index on id in addition to the primary key, matching the
        // CREATE statement for base.
        _indicesBase.add(TableInfo.Index("index_base_id", true, listOf("id"), listOf("ASC")))
        val _infoBase: TableInfo = TableInfo("base", _columnsBase, _foreignKeysBase, _indicesBase)
        val _existingBase: TableInfo = read(connection, "base")
        if (!_infoBase.equals(_existingBase)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |base(com.player.movie.entity.BaseEntity).
              | Expected:
              |""".trimMargin() + _infoBase + """
              |
              | Found:
              |""".trimMargin() + _existingBase)
        }
        // Categories expect seven columns, with sort and status stored as INTEGER.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("classify", TableInfo.Column("classify", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("extend", TableInfo.Column("extend", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("image", TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("status", TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expects the unique index on category, matching index_categories_category from
        // createAllTables.
        _indicesCategories.add(TableInfo.Index("index_categories_category", true, listOf("category"), listOf("ASC")))
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |categories(com.player.movie.entity.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCategories)
        }
        // Reached only when all five tables matched, and no message is needed for success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks changes to the five tables by name, with no FTS shadow tables and no views to map onto
   * them.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "movie_search_history", "videos", "banners", "base", "categories")
  }

  /**
   * Deletes every row from the five tables; the false argument tells Room no foreign keys are
   * involved, matching the empty foreign key sets in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "movie_search_history", "videos", "banners", "base", "categories")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation requires, so Room can
   * check at build time that each one was supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(SearchHistoryDao::class, SearchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BaseDao::class, BaseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BannerDao::class, BannerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VideoDao::class, VideoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the returned set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room receives no automatic migrations from this class.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor reads its lazy field, creating the DAO on the first call and returning the
   * cached one after that.
   */
  public override fun searchHistoryDao(): SearchHistoryDao = _searchHistoryDao.value

  public override fun baseDao(): BaseDao = _baseDao.value

  public override fun bannerDao(): BannerDao = _bannerDao.value

  public override fun videoDao(): VideoDao = _videoDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value
}
