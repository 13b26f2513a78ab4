/*
 * Creates, opens, checks and clears the app's Room database at schema version 7, which has three
 * tables: manga, manga_chapters and updates. createOpenHelper gives Room a RoomOpenHelper
 * delegate. The delegate builds all tables on a new file and drops them on a destructive
 * migration. On each open it records the database and starts the invalidation tracker before
 * listener callbacks run. After a migration, onValidateSchema compares the real tables with the
 * expected columns. Each DAO is built lazily once and shared across threads, and the two auto
 * migrations cover the steps from 2 to 3 and from 5 to 6.
 */
package com.velvero.mangasuki.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so that the unlocked null check in its getter only sees an instance
   * once it is fully built.
   */
  private volatile MangaDao _mangaDao;

  private volatile ChaptersDao _chaptersDao;

  private volatile UpdateDao _updateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Version 7 is the target. RoomOpenHelper compares the hash stored in the file with the two
    // strings passed below to tell whether the schema on disk matches. The first string is also
    // written into room_master_table by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs only for a new file and creates the version-7 tables directly, so fresh installs run
      // no migration. These column lists must stay equal to the ones checked in onValidateSchema.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `manga` (`manga_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `manga_title` TEXT, `manga_image_url` TEXT, `manga_url` TEXT, `manga_description` TEXT, `manga_status` TEXT, `manga_authors` TEXT, `manga_last_update_chapters` TEXT, `manga_chapters` TEXT, `manga_in_favorites` INTEGER NOT NULL DEFAULT 1, `manga_updated` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `manga_chapters` (`chapter_manga_url` TEXT, `chapter_id` INTEGER PRIMARY KEY AUTOINCREMENT, `chapter_manga_id` INTEGER, `chapter_url` TEXT, `chapter_title` TEXT, `chapter_description` TEXT, `chapter_image_url` TEXT, `chapter_downloaded` INTEGER NOT NULL, `chapter_has_read` INTEGER NOT NULL, `chapter_lang` TEXT DEFAULT 'gb', `chapter_source_order` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `updates` (`update_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `manga_id` INTEGER NOT NULL, `manga_url` TEXT, `manga_title` TEXT, `manga_image_url` TEXT, `chapter_title` TEXT, `chapter_url` TEXT, `update_seen` INTEGER NOT NULL, `update_date` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, and OR REPLACE keeps it to a single row however often
        // this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3d6c6a1a7fd71ac6e41f0212a3c05827')");
      }

      // Used when Room rebuilds the database instead of migrating it. Every listener's
      // onDestructiveMigration is called after the three tables and all their rows are gone.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `manga`");
        db.execSQL("DROP TABLE IF EXISTS `manga_chapters`");
        db.execSQL("DROP TABLE IF EXISTS `updates`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker is started before the callbacks run, so any query a
        // callback makes already goes to this database and is tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // For each table, in the order manga, manga_chapters, updates, this builds the expected
      // TableInfo and reads the real one from the file. The first mismatch returns a failure that
      // names the entity and shows both forms. Success comes only when all three tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsManga = new HashMap<String, TableInfo.Column>(11);
        // The Column arguments are the name, the type, the NOT NULL flag, the position in the
        // primary key (0 for none) and the default as SQL text. manga_id is NOT NULL and first in
        // the key.
        _columnsManga.put("manga_id", new TableInfo.Column("manga_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_title", new TableInfo.Column("manga_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_image_url", new TableInfo.Column("manga_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_url", new TableInfo.Column("manga_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_description", new TableInfo.Column("manga_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_status", new TableInfo.Column("manga_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_authors", new TableInfo.Column("manga_authors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_last_update_chapters", new TableInfo.Column("manga_last_update_chapters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_chapters", new TableInfo.Column("manga_chapters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "1" must equal the DEFAULT 1 used in createAllTables and in the 2-to-3
        // migration. Otherwise databases that took either path fail validation.
        _columnsManga.put("manga_in_favorites", new TableInfo.Column("manga_in_favorites", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("manga_updated", new TableInfo.Column("manga_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManga = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManga = new TableInfo("manga", _columnsManga, _foreignKeysManga, _indicesManga);
        final TableInfo _existingManga = TableInfo.read(db, "manga");
        if (!_infoManga.equals(_existingManga)) {
          return new RoomOpenHelper.ValidationResult(false, "manga(com.velvero.mangasuki.model.Manga).\n"
                  + " Expected:\n" + _infoManga + "\n"
                  + " Found:\n" + _existingManga);
        }
        final HashMap<String, TableInfo.Column> _columnsMangaChapters = new HashMap<String, TableInfo.Column>(11);
        _columnsMangaChapters.put("chapter_manga_url", new TableInfo.Column("chapter_manga_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // chapter_id is the key but is nullable, matching its CREATE statement, which has no NOT
        // NULL.
        _columnsMangaChapters.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_manga_id", new TableInfo.Column("chapter_manga_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_url", new TableInfo.Column("chapter_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_title", new TableInfo.Column("chapter_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_description", new TableInfo.Column("chapter_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_image_url", new TableInfo.Column("chapter_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_downloaded", new TableInfo.Column("chapter_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_has_read", new TableInfo.Column("chapter_has_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default keeps its quotes because it is compared as SQL text, the form read back from
        // the table.
        _columnsMangaChapters.put("chapter_lang", new TableInfo.Column("chapter_lang", "TEXT", false, 0, "'gb'", TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaChapters.put("chapter_source_order", new TableInfo.Column("chapter_source_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMangaChapters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMangaChapters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMangaChapters = new TableInfo("manga_chapters", _columnsMangaChapters, _foreignKeysMangaChapters, _indicesMangaChapters);
        final TableInfo _existingMangaChapters = TableInfo.read(db, "manga_chapters");
        if (!_infoMangaChapters.equals(_existingMangaChapters)) {
          return new RoomOpenHelper.ValidationResult(false, "manga_chapters(com.velvero.mangasuki.model.MangaChapter).\n"
                  + " Expected:\n" + _infoMangaChapters + "\n"
                  + " Found:\n" + _existingMangaChapters);
        }
        final HashMap<String, TableInfo.Column> _columnsUpdates = new HashMap<String, TableInfo.Column>(9);
        _columnsUpdates.put("update_id", new TableInfo.Column("update_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("manga_id", new TableInfo.Column("manga_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("manga_url", new TableInfo.Column("manga_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("manga_title", new TableInfo.Column("manga_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("manga_image_url", new TableInfo.Column("manga_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("chapter_title", new TableInfo.Column("chapter_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("chapter_url", new TableInfo.Column("chapter_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("update_seen", new TableInfo.Column("update_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpdates.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpdates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpdates = new TableInfo("updates", _columnsUpdates, _foreignKeysUpdates, _indicesUpdates);
        final TableInfo _existingUpdates = TableInfo.read(db, "updates");
        if (!_infoUpdates.equals(_existingUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "updates(com.velvero.mangasuki.model.UpdateItem).\n"
                  + " Expected:\n" + _infoUpdates + "\n"
                  + " Found:\n" + _existingUpdates);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3d6c6a1a7fd71ac6e41f0212a3c05827", "e0f259fd288288fc916e80c9060f3ce8");
    // The helper uses the configured file name and the configured factory. The callback above is
    // how Room takes control at create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches the three entity tables; there are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "manga","manga_chapters","updates");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries, since the deletes
    // and VACUUM below are slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If any statement throws, endTransaction rolls all
      // of them back, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `manga`");
      _db.execSQL("DELETE FROM `manga_chapters`");
      _db.execSQL("DELETE FROM `updates`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint copies the deletions from the WAL into the main file before VACUUM
      // shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while the caller still holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO to the type converter classes its implementation needs, so Room can check that
   * they were supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MangaDao.class, MangaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChaptersDao.class, ChaptersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UpdateDao.class, UpdateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * The set is empty because neither auto migration takes a spec class.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Room adds these steps to its migration path, so opening a version-2 or version-5 file
    // applies the matching step.
    return Arrays.asList(new Migration[]{new AppDatabase_AutoMigration_2_3_Impl(),
        new AppDatabase_AutoMigration_5_6_Impl()});
  }

  @Override
  public MangaDao mangaDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // second check inside synchronized stops two threads from each building an instance.
    // chaptersDao and updatesDao follow the same pattern.
    if (_mangaDao != null) {
      return _mangaDao;
    } else {
      synchronized(this) {
        if(_mangaDao == null) {
          _mangaDao = new MangaDao_Impl(this);
        }
        return _mangaDao;
      }
    }
  }

  @Override
  public ChaptersDao chaptersDao() {
    if (_chaptersDao != null) {
      return _chaptersDao;
    } else {
      synchronized(this) {
        if(_chaptersDao == null) {
          _chaptersDao = new ChaptersDao_Impl(this);
        }
        return _chaptersDao;
      }
    }
  }

  @Override
  public UpdateDao updatesDao() {
    if (_updateDao != null) {
      return _updateDao;
    } else {
      synchronized(this) {
        if(_updateDao == null) {
          _updateDao = new UpdateDao_Impl(this);
        }
        return _updateDao;
      }
    }
  }
}
