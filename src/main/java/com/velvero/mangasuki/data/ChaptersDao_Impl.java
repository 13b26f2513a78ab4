/*
 * Reads and writes chapter rows of manga_chapters for the DAO interface. Writes either bind a
 * MangaChapter through bindChapter into a cached insert or update statement, or bind a url into a
 * shared statement, inside a transaction. Reads bind their query values, walk a cursor and build
 * each chapter with readChapter. The insert's column order, the update's SET order and
 * bindChapter's indices 1 to 11 have to stay in step. Every acquired query or statement goes back
 * to its pool once the cursor or transaction is done.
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

import com.velvero.mangasuki.model.MangaChapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of ChaptersDao. Each write runs in its own transaction, so a failure leaves
 * the table unchanged, and a list is written completely or not at all.
 */
public final class ChaptersDao_Impl implements ChaptersDao {
  /**
   * Runs every statement and also supplies the transactions and the invalidation tracker behind
   * the LiveData query.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MangaChapter> __insertionAdapterOfMangaChapter;

  private final EntityDeletionOrUpdateAdapter<MangaChapter> __updateAdapterOfMangaChapter;

  /**
   * Compiled once and reused by setChapterToRead while no other call holds it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetChapterToRead;

  public ChaptersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a row whose chapter_id is already stored fail with a constraint error, and
    // the enclosing transaction then rolls back.
    this.__insertionAdapterOfMangaChapter = new EntityInsertionAdapter<MangaChapter>(__db) {
      @Override
      public String createQuery() {
        // The id is nullable, so it is bound as is rather than through nullif.
        return "INSERT OR ABORT INTO `manga_chapters` (`chapter_manga_url`,`chapter_id`,`chapter_manga_id`,`chapter_url`,`chapter_title`,`chapter_description`,`chapter_image_url`,`chapter_downloaded`,`chapter_has_read`,`chapter_lang`,`chapter_source_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapter value) {
        bindChapter(stmt, value);
      }
    };
    // Matches by chapter_id and also writes chapter_id back with the same value, so an update can
    // change every column but the key.
    this.__updateAdapterOfMangaChapter = new EntityDeletionOrUpdateAdapter<MangaChapter>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `manga_chapters` SET `chapter_manga_url` = ?,`chapter_id` = ?,`chapter_manga_id` = ?,`chapter_url` = ?,`chapter_title` = ?,`chapter_description` = ?,`chapter_image_url` = ?,`chapter_downloaded` = ?,`chapter_has_read` = ?,`chapter_lang` = ?,`chapter_source_order` = ? WHERE `chapter_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapter value) {
        bindChapter(stmt, value);
        // The last index binds the WHERE clause. A null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
    // Marks every row with the given chapter url as read, whatever manga it belongs to.
    this.__preparedStmtOfSetChapterToRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE manga_chapters SET chapter_has_read = 1 WHERE chapter_url = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertChapter(final MangaChapter chapter) {
    // Room's check throws if this blocking call runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite assigns, a new one for a null id; the MangaChapter passed in
      // keeps its own id field unchanged.
      final long _result = __insertionAdapterOfMangaChapter.insertAndReturnId(chapter);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllChapters(final List<MangaChapter> mangaChapters) {
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole list, so a failing row rolls back every insert.
    __db.beginTransaction();
    try {
      // The adapter binds and runs one cached statement per element, in list order; an empty list
      // writes nothing and commits.
      __insertionAdapterOfMangaChapter.insert(mangaChapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChapter(final MangaChapter chapter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A chapter whose id has no row updates nothing and raises no error.
      __updateAdapterOfMangaChapter.handle(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllChapters(final List<MangaChapter> chapters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMangaChapter.handleMultiple(chapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setChapterToRead(final String chapterUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetChapterToRead.acquire();
    int _argIndex = 1;
    // A null url binds NULL, and chapter_url = NULL is never true in SQL, so nothing is marked.
    if (chapterUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chapterUrl);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement is handed back even when the
      // update throws.
      __preparedStmtOfSetChapterToRead.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MangaChapter>> getChaptersByMangaId(final Long manga_id,
      final String manga_url) {
    // Bound once here; every re-query runs with these same values.
    final RoomSQLiteQuery _statement = chaptersOfManga(manga_id, manga_url);
    // The query re-runs whenever manga_chapters changes, on Room's executor while the LiveData is
    // observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"manga_chapters"}, false, new Callable<List<MangaChapter>>() {
      @Override
      public List<MangaChapter> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readChapterList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when the callable is garbage collected, since the
        // LiveData may re-run it any number of times before then.
        _statement.release();
      }
    });
  }

  @Override
  public List<MangaChapter> getAllChaptersByMangaId(final Long manga_id, final String manga_url) {
    // Same query as getChaptersByMangaId, run once on the calling thread; a null manga_id or
    // manga_url matches no row and gives an empty list.
    final RoomSQLiteQuery _statement = chaptersOfManga(manga_id, manga_url);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readChapterList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MangaChapter getChapterByUrl(final String manga_url) {
    // Filters on chapter_manga_url, not chapter_url, so it returns one chapter of the manga with
    // that url; with no ORDER BY, which one is left to SQLite.
    final String _sql = "SELECT * FROM manga_chapters WHERE chapter_manga_url = ? LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (manga_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, manga_url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Null when no row matches.
      return _cursor.moveToFirst() ? readChapter(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countChaptersInManga(final Long manga_id) {
    // Counts by manga id alone, unlike the list queries, which also match the manga url. For
    // example, three rows with chapter_manga_id 5 give 3, and a null id gives 0.
    final String _sql = "SELECT COUNT(*) FROM manga_chapters WHERE chapter_manga_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (manga_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, manga_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always returns one row. The 0 fallback only covers a cursor without rows.
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The query of getChaptersByMangaId and getAllChaptersByMangaId, with its two values bound.
   */
  private static RoomSQLiteQuery chaptersOfManga(final Long manga_id, final String manga_url) {
    // Rows come back by chapter_source_order ascending, so a chapter with order 0 precedes one
    // with order 3.
    final String _sql = "SELECT * FROM manga_chapters WHERE chapter_manga_id = ? AND chapter_manga_url= ? ORDER BY chapter_source_order ASC";
    // The query comes from Room's pool, and each caller has to release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (manga_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, manga_id);
    }
    _argIndex = 2;
    if (manga_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, manga_url);
    }
    return _statement;
  }

  private static List<MangaChapter> readChapterList(Cursor _cursor) {
    // getCount sizes the list; the cursor starts before the first row, so moveToNext visits every
    // row once.
    final List<MangaChapter> _result = new ArrayList<MangaChapter>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      _result.add(readChapter(_cursor));
    }
    return _result;
  }

  /**
   * Binds indices 1 to 11 in the column order of the INSERT and of the UPDATE's SET list.
   */
  private static void bindChapter(SupportSQLiteStatement stmt, MangaChapter value) {
    // For example, a new chapter with a null id, downloaded true and hasRead false binds index 2
    // as NULL, 8 as 1 and 9 as 0.
    if (value.getMangaUrl() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getMangaUrl());
    }
    // A null id is bound as NULL, so an insert gets the next key from SQLite.
    if (value.getId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.getId());
    }
    if (value.getMangaId() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getMangaId());
    }
    if (value.getUrl() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getUrl());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getTitle());
    }
    if (value.getDescription() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getDescription());
    }
    // The image list is stored as one JSON text. A null list stays NULL.
    final String _tmp;
    _tmp = Converters.fromStringList(value.getImagesUrl());
    if (_tmp == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, _tmp);
    }
    final int _tmp_1;
    _tmp_1 = value.isDownloaded() ? 1 : 0;
    stmt.bindLong(8, _tmp_1);
    final int _tmp_2;
    _tmp_2 = value.isHasRead() ? 1 : 0;
    stmt.bindLong(9, _tmp_2);
    if (value.getLang() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getLang());
    }
    stmt.bindLong(11, value.getSourceOrder());
  }

  /**
   * The chapter in the cursor's current row.
   */
  private static MangaChapter readChapter(Cursor _cursor) {
    // Each column index is looked up by name and a missing column throws; a flag other than 0
    // reads as true, and a NULL image text gives a null list.
    return new MangaChapter(getString(_cursor, "chapter_manga_url"), getLong(_cursor, "chapter_id"),
        getLong(_cursor, "chapter_manga_id"), getString(_cursor, "chapter_url"), getString(_cursor, "chapter_title"),
        getString(_cursor, "chapter_description"), Converters.toStringList(getString(_cursor, "chapter_image_url")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_downloaded")) != 0,
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_has_read")) != 0,
        getString(_cursor, "chapter_lang"), _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_source_order")));
  }

  private static String getString(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  private static Long getLong(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    // isNull is checked first because Cursor.getLong gives 0 for NULL, which would turn a missing
    // id into id 0.
    return _cursor.isNull(_index) ? null : _cursor.getLong(_index);
  }

  /**
   * Converters only has static methods, so Room needs no provided converter instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
