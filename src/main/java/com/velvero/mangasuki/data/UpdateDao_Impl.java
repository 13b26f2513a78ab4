/*
 * Implements UpdateDao against a RoomDatabase with raw SQL. An insertion adapter binds UpdateItem
 * fields to an INSERT OR ABORT statement, and clear reuses a shared DELETE statement. getAll maps
 * cursor rows back into UpdateItem objects inside a LiveData that reruns whenever the updates
 * table changes. Both writes run inside explicit transactions that commit only when the statement
 * finishes without throwing.
 */
package com.velvero.mangasuki.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvero.mangasuki.model.UpdateItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class UpdateDao_Impl implements UpdateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UpdateItem> __insertionAdapterOfUpdateItem;

  /**
   * A reusable compiled DELETE; each acquire must be paired with a release so the statement can be
   * lent out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public UpdateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUpdateItem = new EntityInsertionAdapter<UpdateItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved item leaves the key to the database;
        // placeholders 1 to 9 match the column list and the bind indexes below.
        return "INSERT OR ABORT INTO `updates` (`update_id`,`manga_id`,`manga_url`,`manga_title`,`manga_image_url`,`chapter_title`,`chapter_url`,`update_seen`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMangaID());
        // Nullable text fields get an explicit NULL binding instead of a string.
        if (value.getMangaUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMangaUrl());
        }
        if (value.getMangaTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMangaTitle());
        }
        if (value.getMangaCover() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMangaCover());
        }
        if (value.getChapterTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChapterTitle());
        }
        if (value.getChapterUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChapterUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so seen is stored as 1 or 0 and read back as true for any
        // nonzero value.
        _tmp = value.isSeen() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM updates";
        return _query;
      }
    };
  }

  @Override
  public long insertUpdate(final UpdateItem updateItem) {
    // Room check that this blocking call is not made from inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; a constraint conflict aborts and throws, which skips
      // setTransactionSuccessful so that endTransaction rolls back.
      final long _result = __insertionAdapterOfUpdateItem.insertAndReturnId(updateItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UpdateItem>> getAll() {
    final String _sql = "SELECT * FROM updates order by update_date DESC";
    // There are no arguments to bind, hence a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the updates table and reruns the callable whenever Room marks that
    // table changed; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"updates"}, false, new Callable<List<UpdateItem>>() {
      @Override
      public List<UpdateItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run and throw if a column is missing,
          // so a renamed column fails loudly instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "update_id");
          final int _cursorIndexOfMangaID = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
          final int _cursorIndexOfMangaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_url");
          final int _cursorIndexOfMangaTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_title");
          final int _cursorIndexOfMangaCover = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_image_url");
          final int _cursorIndexOfChapterTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_title");
          final int _cursorIndexOfChapterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_url");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "update_seen");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
          // Presized to the row count, so the list does not grow while rows are read.
          final List<UpdateItem> _result = new ArrayList<UpdateItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UpdateItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMangaID;
            _tmpMangaID = _cursor.getLong(_cursorIndexOfMangaID);
            final String _tmpMangaUrl;
            // Each nullable text column is checked with isNull first, so an absent value becomes
            // null instead of being read as a string.
            if (_cursor.isNull(_cursorIndexOfMangaUrl)) {
              _tmpMangaUrl = null;
            } else {
              _tmpMangaUrl = _cursor.getString(_cursorIndexOfMangaUrl);
            }
            final String _tmpMangaTitle;
            if (_cursor.isNull(_cursorIndexOfMangaTitle)) {
              _tmpMangaTitle = null;
            } else {
              _tmpMangaTitle = _cursor.getString(_cursorIndexOfMangaTitle);
            }
            final String _tmpMangaCover;
            if (_cursor.isNull(_cursorIndexOfMangaCover)) {
              _tmpMangaCover = null;
            } else {
              _tmpMangaCover = _cursor.getString(_cursorIndexOfMangaCover);
            }
            final String _tmpChapterTitle;
            if (_cursor.isNull(_cursorIndexOfChapterTitle)) {
              _tmpChapterTitle = null;
            } else {
              _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
            }
            final String _tmpChapterUrl;
            if (_cursor.isNull(_cursorIndexOfChapterUrl)) {
              _tmpChapterUrl = null;
            } else {
              _tmpChapterUrl = _cursor.getString(_cursorIndexOfChapterUrl);
            }
            final boolean _tmpSeen;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSeen);
            _tmpSeen = _tmp != 0;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new UpdateItem(_tmpId,_tmpMangaID,_tmpMangaUrl,_tmpMangaTitle,_tmpMangaCover,_tmpChapterTitle,_tmpChapterUrl,_tmpSeen,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failed mapping does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage collected, because the
        // LiveData may run it many times.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column maps directly to a long, an int or a
    // String.
    return Collections.emptyList();
  }
}
