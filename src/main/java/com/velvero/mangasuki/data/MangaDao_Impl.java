/*
 * Reads and writes rows of the manga table for the DAO interface. Whole Manga objects pass through
 * bindManga into a cached insert or update statement, while the favorite and recently updated
 * flags change through shared statements bound to a url. Reads bind the url if there is one, walk
 * a cursor and rebuild each Manga with readManga, which uses the constructor and then setters. The
 * insert's column order, the update's SET order and bindManga's indices 1 to 11 have to stay in
 * step.
 */
package com.velvero.mangasuki.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvero.mangasuki.model.Manga;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of MangaDao. Each write runs in its own transaction, so a failure leaves
 * the table unchanged.
 */
public final class MangaDao_Impl implements MangaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Manga> __insertionAdapterOfManga;

  private final EntityDeletionOrUpdateAdapter<Manga> __updateAdapterOfManga;

  /**
   * These three shared statements are compiled once and reused by addToLibrary, removeFromLibrary
   * and removeFromRecentlyUpdated.
   */
  private final SharedSQLiteStatement __preparedStmtOfAddToLibrary;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFromLibrary;

  private final SharedSQLiteStatement __preparedStmtOfRemoveFromRecentlyUpdated;

  public MangaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfManga = new EntityInsertionAdapter<Manga>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so an unsaved manga gets a fresh key from SQLite.
        return "INSERT OR ABORT INTO `manga` (`manga_id`,`manga_title`,`manga_image_url`,`manga_url`,`manga_description`,`manga_status`,`manga_authors`,`manga_last_update_chapters`,`manga_chapters`,`manga_in_favorites`,`manga_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Manga value) {
        bindManga(stmt, value);
      }
    };
    // Matches the row by manga_id. An unsaved manga has id 0, which the insert never stores, so
    // updating it changes no row.
    this.__updateAdapterOfManga = new EntityDeletionOrUpdateAdapter<Manga>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `manga` SET `manga_id` = ?,`manga_title` = ?,`manga_image_url` = ?,`manga_url` = ?,`manga_description` = ?,`manga_status` = ?,`manga_authors` = ?,`manga_last_update_chapters` = ?,`manga_chapters` = ?,`manga_in_favorites` = ?,`manga_updated` = ? WHERE `manga_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Manga value) {
        bindManga(stmt, value);
        // The last index binds the WHERE clause, so the row keeps its own id.
        stmt.bindLong(12, value.getId());
      }
    };
    // Sets the flag on every row with that url; rows with other urls keep theirs.
    this.__preparedStmtOfAddToLibrary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE manga SET manga_in_favorites = 1 WHERE manga_url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFromLibrary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE manga SET manga_in_favorites = 0 WHERE manga_url = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveFromRecentlyUpdated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE manga SET manga_updated = 0 WHERE manga_url = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertManga(final Manga manga) {
    // Room's check throws if this blocking call runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the largest id ever used is 5, a manga with id 0 is stored as 6 and 6 is returned. The
      // id is not written back into the object, so updateManga on it still matches no row until
      // setId is called.
      final long _result = __insertionAdapterOfManga.insertAndReturnId(manga);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateManga(final Manga manga) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes all eleven columns, so fields left null on the object overwrite stored values with
      // NULL.
      __updateAdapterOfManga.handle(manga);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addToLibrary(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAddToLibrary.acquire();
    int _argIndex = 1;
    // A null url binds NULL, and manga_url = NULL is never true, so no row changes.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Handed back after the transaction ends, also when the update throws.
      __preparedStmtOfAddToLibrary.release(_stmt);
    }
  }

  @Override
  public void removeFromLibrary(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromLibrary.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFromLibrary.release(_stmt);
    }
  }

  @Override
  public void removeFromRecentlyUpdated(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromRecentlyUpdated.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFromRecentlyUpdated.release(_stmt);
    }
  }

  @Override
  public Manga getMangaByUrl(final String url) {
    // LIMIT 1 returns a single row even if several share the url; with no ORDER BY, which one is
    // left to SQLite.
    final String _sql = "SELECT * FROM manga WHERE manga_url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Null when no row has this url.
      return _cursor.moveToFirst() ? readManga(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Manga>> getAll() {
    // Same SELECT as getLibrary; in LiveData form it re-runs after writes such as addToLibrary, so
    // observers see the library change.
    final String _sql = "SELECT * FROM manga WHERE manga_in_favorites = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query re-runs whenever the manga table changes, on Room's executor while the LiveData
    // is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"manga"}, false, new Callable<List<Manga>>() {
      @Override
      public List<Manga> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readMangaList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query stays out of the pool until the callable is garbage collected, since
        // the LiveData may re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public List<Manga> getLibrary() {
    // Runs on the calling thread and returns an empty list when no manga is a favorite.
    final String _sql = "SELECT * FROM manga WHERE manga_in_favorites = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readMangaList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static List<Manga> readMangaList(Cursor _cursor) {
    // getCount sizes the list; the cursor starts before the first row, so moveToNext visits every
    // row once.
    final List<Manga> _result = new ArrayList<Manga>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      _result.add(readManga(_cursor));
    }
    return _result;
  }

  /**
   * Binds indices 1 to 11 in the column order of the INSERT and of the UPDATE's SET list.
   */
  private static void bindManga(SupportSQLiteStatement stmt, Manga value) {
    // In the insert, an id of 0 here reaches nullif and becomes NULL. In the update, the same id
    // also goes to index 12, so the key stays as it was.
    stmt.bindLong(1, value.getId());
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getImageURL() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getImageURL());
    }
    if (value.getMangaURL() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getMangaURL());
    }
    if (value.getDescription() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getDescription());
    }
    if (value.getStatus() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getStatus());
    }
    if (value.getAuthors() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getAuthors());
    }
    if (value.getUpdatedChapters() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getUpdatedChapters());
    }
    // The chapter list is stored as one JSON text. A null list stays NULL.
    final String _tmp;
    _tmp = Converters.fromChapterList(value.getChaptersList());
    if (_tmp == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, _tmp);
    }
    final int _tmp_1;
    // Flags are stored as 1 or 0; a favorite manga that is not recently updated binds 10 as 1 and
    // 11 as 0.
    _tmp_1 = value.isFavorite() ? 1 : 0;
    stmt.bindLong(10, _tmp_1);
    final int _tmp_2;
    _tmp_2 = value.isUpdatedRecently() ? 1 : 0;
    stmt.bindLong(11, _tmp_2);
  }

  /**
   * The manga in the cursor's current row.
   */
  private static Manga readManga(Cursor _cursor) {
    // The seven-argument constructor takes the text columns and the decoded chapter list; a NULL
    // manga_chapters gives a null list, and a missing column throws.
    final Manga _item = new Manga(getString(_cursor, "manga_title"), getString(_cursor, "manga_image_url"),
        getString(_cursor, "manga_url"), getString(_cursor, "manga_description"), getString(_cursor, "manga_status"),
        getString(_cursor, "manga_authors"), Converters.toChapterList(getString(_cursor, "manga_chapters")));
    // The columns the constructor does not take are set afterwards.
    _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id")));
    _item.setUpdatedChapters(getString(_cursor, "manga_last_update_chapters"));
    // Any nonzero flag reads as true.
    _item.setFavorite(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "manga_in_favorites")) != 0);
    _item.setUpdatedRecently(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "manga_updated")) != 0);
    return _item;
  }

  private static String getString(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  /**
   * Converters only has static methods, so Room needs no provided converter instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
