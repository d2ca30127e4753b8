/*
 * Stores and loads OfflineSubtitle records in the offline_subtitles SQLite table through Room,
 * implementing OfflineSubtitleDao. Writes run synchronously on the caller's thread inside a
 * transaction: save goes through one insert adapter, while delete and deleteAll reuse shared
 * prepared statements. Reads return RxJava Singles whose query runs when they are subscribed, and
 * all four map cursor rows to objects the same way, turning the two link columns into Link values
 * through a LinkTypeConverter. The insert's column list, the bind indices and the column names
 * read from the cursor must stay in step with one another and with the table.
 */
package tv.vhx.api.client.local.video.subtitle;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.video.subtitle.OfflineSubtitle;
import tv.vhx.api.models.video.subtitle.SubtitleLinks;

/**
 * Holds the database, one insert adapter and two shared delete statements; the constructor builds
 * all of them once and every call reuses them.
 */
public final class OfflineSubtitleDao_Impl implements OfflineSubtitleDao {
  /**
   * Database that every statement and query runs against; its transaction calls wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE that both save overloads use.
   */
  private final EntityInsertionAdapter<OfflineSubtitle> __insertionAdapterOfOfflineSubtitle;

  /**
   * Converts a Link to and from the text stored in _linkssrt and _linksvtt; the same instance
   * serves the insert and every reader below.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Compiled single-row delete, borrowed with acquire and given back with release so later calls
   * can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Compiled delete with no WHERE clause, shared the same way as the single-row delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only creates the helper objects; no SQL runs in the constructor.
   */
  public OfflineSubtitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineSubtitle = new EntityInsertionAdapter<OfflineSubtitle>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique or primary key
        // constraint replaces that row, so saving the same subtitle twice overwrites it instead of
        // failing. The twelve placeholders follow the column list in order, and bind must fill
        // them at the same indices.
        return "INSERT OR REPLACE INTO `offline_subtitles` (`srtDownloadStatus`,`vttDownloadStatus`,`srtPath`,`vttPath`,`id`,`offlineVideoId`,`label`,`language`,`languageCode`,`kind`,`_linkssrt`,`_linksvtt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSubtitle value) {
        // Statuses are bound through bindLong, the one integer binder, and the readers below read
        // them back with getInt.
        stmt.bindLong(1, value.getSrtDownloadStatus());
        stmt.bindLong(2, value.getVttDownloadStatus());
        if (value.getSrtPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSrtPath());
        }
        if (value.getVttPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVttPath());
        }
        // Index 5 is the id column and index 6 is offlineVideoId, which is filled from getVideoId.
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getVideoId());
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLanguage());
        }
        if (value.getLanguageCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLanguageCode());
        }
        if (value.getKind() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getKind());
        }
        // The links object is split across two text columns, one per Link, each turned into text
        // by the converter.
        final SubtitleLinks _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          final String _tmp = __linkTypeConverter.toString(_tmpLinks.getSrt());
          // The converter may return null, which is then stored as NULL in _linkssrt.
          if (_tmp == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp);
          }
          final String _tmp_1 = __linkTypeConverter.toString(_tmpLinks.getVtt());
          if (_tmp_1 == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_1);
          }
        } else {
          // With no links object both link columns are NULL, and the readers turn that pair back
          // into null links.
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    // Shared delete by id; its single placeholder is bound on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_subtitles WHERE id = ?";
        return _query;
      }
    };
    // Shared delete of the whole table, with no arguments to bind.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_subtitles";
        return _query;
      }
    };
  }

  @Override
  public void save(OfflineSubtitle subtitle) {
    // Room's guard against a blocking call made from inside a suspending transaction, checked
    // before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineSubtitle.insert(subtitle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(OfflineSubtitle... subtitles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineSubtitle.insert(subtitles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed and bound before the transaction starts; release in the finally
    // block returns it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The query has one placeholder, holding the id.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing and raises no error; the count of affected rows is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Borrows the shared statement; no binding is needed since the query has no placeholders.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of offline_subtitles in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<OfflineSubtitle> get(long id) {
    final String _sql = "SELECT * FROM offline_subtitles WHERE id = ?";
    // Takes a pooled query object sized for one argument; it is given back in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<OfflineSubtitle>() {
      @Override
      public OfflineSubtitle call() throws Exception {
        // No cancellation signal is passed, and false asks for the cursor without copying its rows
        // first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is looked up by name and throws if the column is missing, so a schema
          // change fails here instead of reading the wrong column.
          final int _cursorIndexOfSrtDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vttDownloadStatus");
          final int _cursorIndexOfSrtPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srtPath");
          final int _cursorIndexOfVttPath = CursorUtil.getColumnIndexOrThrow(_cursor, "vttPath");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfflineVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineVideoId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfSubtitleLinksSrt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linkssrt");
          final int _cursorIndexOfSubtitleLinksVtt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linksvtt");
          final OfflineSubtitle _result;
          // Only the first row is read; with no row, _result stays null.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfOfflineVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final SubtitleLinks _tmpLinks;
            // Links are null only when both columns are NULL; if just one is set, a SubtitleLinks
            // is still built and the other side gets whatever the converter returns for null text.
            if (_cursor.isNull(_cursorIndexOfSubtitleLinksSrt) && _cursor.isNull(_cursorIndexOfSubtitleLinksVtt)) {
              _tmpLinks = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSubtitleLinksSrt);
              final Link _tmpSrt;
              _tmpSrt = __linkTypeConverter.toLink(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSubtitleLinksVtt);
              final Link _tmpVtt;
              _tmpVtt = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks = new SubtitleLinks(_tmpSrt,_tmpVtt);
            }
            // The constructor takes id, offlineVideoId, label, language, languageCode, kind and
            // links in that order; statuses and paths are set afterwards because the constructor
            // does not take them.
            _result = new OfflineSubtitle(_tmpId,_tmpVideoId,_tmpLabel,_tmpLanguage,_tmpLanguageCode,_tmpKind,_tmpLinks);
            _result.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _result.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _result.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _result.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
          } else {
            _result = null;
          }
          // A missing row becomes an EmptyResultSetException, so the Single fails instead of
          // emitting null, which a Single cannot carry.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closes the cursor on every path, including the exception for an empty result.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> getByOfflineVideoId(long offlineVideoId) {
    final String _sql = "SELECT * FROM offline_subtitles WHERE offlineVideoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The video id fills the query's one placeholder before the Single is created.
    _statement.bindLong(_argIndex, offlineVideoId);
    return RxRoom.createSingle(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        // The query runs afresh on each subscription, as in get.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSrtDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vttDownloadStatus");
          final int _cursorIndexOfSrtPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srtPath");
          final int _cursorIndexOfVttPath = CursorUtil.getColumnIndexOrThrow(_cursor, "vttPath");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfflineVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineVideoId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfSubtitleLinksSrt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linkssrt");
          final int _cursorIndexOfSubtitleLinksVtt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linksvtt");
          // getCount sizes the list to the number of rows returned.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and the
          // loop ends after the last.
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfOfflineVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final SubtitleLinks _tmpLinks;
            // The same links rule as in get: both columns NULL gives null links, and any other
            // pairing builds a SubtitleLinks.
            if (_cursor.isNull(_cursorIndexOfSubtitleLinksSrt) && _cursor.isNull(_cursorIndexOfSubtitleLinksVtt)) {
              _tmpLinks = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSubtitleLinksSrt);
              final Link _tmpSrt;
              _tmpSrt = __linkTypeConverter.toLink(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSubtitleLinksVtt);
              final Link _tmpVtt;
              _tmpVtt = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks = new SubtitleLinks(_tmpSrt,_tmpVtt);
            }
            // Each row is mapped as in get and appended in cursor order; the query has no ORDER
            // BY, so that order is whatever SQLite returns.
            _item = new OfflineSubtitle(_tmpId,_tmpVideoId,_tmpLabel,_tmpLanguage,_tmpLanguageCode,_tmpKind,_tmpLinks);
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if a column lookup or conversion throws part way through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> getQueuedSubtitles() {
    // The newline and leading spaces inside the SQL text are only whitespace and do not change the
    // query.
    final String _sql = "\n"
            + "        SELECT * FROM offline_subtitles\n"
            + "        WHERE srtDownloadStatus = 0\n"
            + "        OR vttDownloadStatus = 0";
    // Acquired with zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSrtDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vttDownloadStatus");
          final int _cursorIndexOfSrtPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srtPath");
          final int _cursorIndexOfVttPath = CursorUtil.getColumnIndexOrThrow(_cursor, "vttPath");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfflineVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineVideoId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfSubtitleLinksSrt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linkssrt");
          final int _cursorIndexOfSubtitleLinksVtt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linksvtt");
          // An empty table or no matching row gives an empty list, not an error.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfOfflineVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final SubtitleLinks _tmpLinks;
            // Both link columns NULL give null links; otherwise each side goes through the
            // converter.
            if (_cursor.isNull(_cursorIndexOfSubtitleLinksSrt) && _cursor.isNull(_cursorIndexOfSubtitleLinksVtt)) {
              _tmpLinks = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSubtitleLinksSrt);
              final Link _tmpSrt;
              _tmpSrt = __linkTypeConverter.toLink(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSubtitleLinksVtt);
              final Link _tmpVtt;
              _tmpVtt = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks = new SubtitleLinks(_tmpSrt,_tmpVtt);
            }
            // Status and path values come from the row through setters after construction, as in
            // the other readers.
            _item = new OfflineSubtitle(_tmpId,_tmpVideoId,_tmpLabel,_tmpLanguage,_tmpLanguageCode,_tmpKind,_tmpLinks);
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the pooled query back when this callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<OfflineSubtitle>> incompleteDownloads() {
    // The OR joins the two IS NOT NULL tests, so one non-null path is enough to match.
    final String _sql = "SELECT * FROM offline_subtitles WHERE vttPath IS NOT NULL OR srtPath IS NOT NULL";
    // No placeholders, so nothing is bound before the Single is created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<OfflineSubtitle>>() {
      @Override
      public List<OfflineSubtitle> call() throws Exception {
        // The query runs when the Single is subscribed, not when this method returns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSrtDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "srtDownloadStatus");
          final int _cursorIndexOfVttDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vttDownloadStatus");
          final int _cursorIndexOfSrtPath = CursorUtil.getColumnIndexOrThrow(_cursor, "srtPath");
          final int _cursorIndexOfVttPath = CursorUtil.getColumnIndexOrThrow(_cursor, "vttPath");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOfflineVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineVideoId");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfSubtitleLinksSrt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linkssrt");
          final int _cursorIndexOfSubtitleLinksVtt = CursorUtil.getColumnIndexOrThrow(_cursor, "_linksvtt");
          // The list starts sized to the row count and grows only if more rows appear.
          final List<OfflineSubtitle> _result = new ArrayList<OfflineSubtitle>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineSubtitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpVideoId;
            _tmpVideoId = _cursor.getLong(_cursorIndexOfOfflineVideoId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpLanguageCode;
            _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final SubtitleLinks _tmpLinks;
            // Both link columns NULL give null links; a single non-null column still builds a
            // SubtitleLinks.
            if (_cursor.isNull(_cursorIndexOfSubtitleLinksSrt) && _cursor.isNull(_cursorIndexOfSubtitleLinksVtt)) {
              _tmpLinks = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfSubtitleLinksSrt);
              final Link _tmpSrt;
              _tmpSrt = __linkTypeConverter.toLink(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfSubtitleLinksVtt);
              final Link _tmpVtt;
              _tmpVtt = __linkTypeConverter.toLink(_tmp_1);
              _tmpLinks = new SubtitleLinks(_tmpSrt,_tmpVtt);
            }
            // Each row becomes an OfflineSubtitle exactly as in the other readers, so a mapping
            // change here must be made in all four.
            _item = new OfflineSubtitle(_tmpId,_tmpVideoId,_tmpLabel,_tmpLanguage,_tmpLanguageCode,_tmpKind,_tmpLinks);
            _item.setSrtDownloadStatus(_cursor.getInt(_cursorIndexOfSrtDownloadStatus));
            _item.setVttDownloadStatus(_cursor.getInt(_cursorIndexOfVttDownloadStatus));
            _item.setSrtPath(_cursor.getString(_cursorIndexOfSrtPath));
            _item.setVttPath(_cursor.getString(_cursorIndexOfVttPath));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed whether the loop finishes or throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
