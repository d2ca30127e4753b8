/*
 * Stores and reads a video's descriptive metadata (cast, crew, genres, tags, release dates,
 * ratings and one canonical collection link) in a Room-backed SQLite database. Each save overload
 * wraps one insertion adapter in its own transaction, so a batch is written completely or not at
 * all. Each per-video list query binds the video id to `parentId`, walks the cursor once and
 * builds one model object per row. Loading the canonical collection takes two steps: it first
 * gathers parent collection ids from `canonical_collections`, then loads the matching
 * `collections` rows through a private helper and attaches them by key. The converters are shared
 * between the write path and the read path.
 */
package tv.vhx.api.client.local.video;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.vhx.api.models.AdditionalImages;
import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Thumbnail;
import tv.vhx.api.models.collection.Collection;
import tv.vhx.api.models.collection.CollectionLinks;
import tv.vhx.api.models.collection.CollectionType;
import tv.vhx.api.models.collection.ThumbnailType;
import tv.vhx.api.models.video.Metadata.CanonicalCollection;
import tv.vhx.api.models.video.Metadata.CanonicalCollectionRelation;
import tv.vhx.api.models.video.Metadata.CastMember;
import tv.vhx.api.models.video.Metadata.CrewMember;
import tv.vhx.api.models.video.Metadata.Genre;
import tv.vhx.api.models.video.Metadata.Rating;
import tv.vhx.api.models.video.Metadata.ReleaseDate;
import tv.vhx.api.models.video.Metadata.Tag;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MetadataDao_Impl implements MetadataDao {
  // The single database handle behind every adapter, transaction and query in this class; all
  // reads and writes go through it.
  private final RoomDatabase __db;

  // Each insertion adapter pairs one INSERT statement with a bind method that fills its `?` slots
  // from a model object, and is built once in the constructor.
  private final EntityInsertionAdapter<CastMember> __insertionAdapterOfCastMember;

  private final EntityInsertionAdapter<CrewMember> __insertionAdapterOfCrewMember;

  private final EntityInsertionAdapter<Genre> __insertionAdapterOfGenre;

  private final EntityInsertionAdapter<Tag> __insertionAdapterOfTag;

  private final EntityInsertionAdapter<ReleaseDate> __insertionAdapterOfReleaseDate;

  private final EntityInsertionAdapter<Rating> __insertionAdapterOfRating;

  // Unlike the other six adapters, this one uses INSERT OR REPLACE, so saving a relation whose key
  // already exists overwrites the stored row.
  private final EntityInsertionAdapter<CanonicalCollectionRelation> __insertionAdapterOfCanonicalCollectionRelation;

  // Turns `Date` values into nullable `Long`s and back; used when binding release dates, when
  // reading them, and for a collection's `createdAt` and `updatedAt` columns.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // Used only on the read path, to turn the stored `self`, `items` and `collectionPage` strings
  // back into `Link` objects.
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  // Turns the stored collection `type` string back into a `CollectionType` while collections are
  // being loaded.
  private final CollectionType.Converter collectionTypeConverter = new CollectionType.Converter();

  // Turns the stored `thumbnailType` string back into a `ThumbnailType` while collections are
  // being loaded.
  private final ThumbnailType.Converter thumbnailTypeConverter = new ThumbnailType.Converter();

  // Builds all seven insertion adapters up front against the same database. The column order in
  // each SQL string fixes the bind positions that its `bind` method must use.
  public MetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCastMember = new EntityInsertionAdapter<CastMember>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` sends SQL NULL for the id when the object's id is 0 and passes any other
        // id through unchanged. OR ABORT makes a constraint conflict throw, which cancels the
        // surrounding save transaction.
        return "INSERT OR ABORT INTO `cast_members` (`id`,`parentId`,`actor`,`character`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CastMember value) {
        // Positions 1 and 2 are the `id` and `parentId` columns as listed in the query; the
        // `parentId` value is what the `getCastMembers` query later matches against the video id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        // Strings can be absent, so each nullable field goes through bindNull and is stored as SQL
        // NULL rather than being passed to bindString.
        if (value.getActor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActor());
        }
        if (value.getCharacter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCharacter());
        }
      }
    };
    this.__insertionAdapterOfCrewMember = new EntityInsertionAdapter<CrewMember>(__db) {
      @Override
      public String createQuery() {
        // Follows the same pattern as the cast adapter: the id goes through nullif, and NULL is
        // bound for a missing name or role.
        return "INSERT OR ABORT INTO `crew_members` (`id`,`parentId`,`name`,`role`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrewMember value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getRole() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRole());
        }
      }
    };
    this.__insertionAdapterOfGenre = new EntityInsertionAdapter<Genre>(__db) {
      @Override
      public String createQuery() {
        // Genres carry a name and a keyword; either may be null and is stored as NULL.
        return "INSERT OR ABORT INTO `genres` (`id`,`parentId`,`name`,`keyword`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Genre value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getKeyword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyword());
        }
      }
    };
    this.__insertionAdapterOfTag = new EntityInsertionAdapter<Tag>(__db) {
      @Override
      public String createQuery() {
        // Tags have only three columns, so the bind method fills positions 1 to 3.
        return "INSERT OR ABORT INTO `tags` (`id`,`parentId`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__insertionAdapterOfReleaseDate = new EntityInsertionAdapter<ReleaseDate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `release_dates` (`id`,`parentId`,`date`,`location`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReleaseDate value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        // The date is stored as a number produced by the shared converter; when the converter
        // yields null, the column is set to NULL instead.
        final Long _tmp = __dateTypeConverter.toLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getLocation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocation());
        }
      }
    };
    this.__insertionAdapterOfRating = new EntityInsertionAdapter<Rating>(__db) {
      @Override
      public String createQuery() {
        // Ratings live in the `video_ratings` table, and the `getRatings` query reads from that
        // same table.
        return "INSERT OR ABORT INTO `video_ratings` (`id`,`parentId`,`rating`,`location`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rating value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getRating() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRating());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocation());
        }
      }
    };
    this.__insertionAdapterOfCanonicalCollectionRelation = new EntityInsertionAdapter<CanonicalCollectionRelation>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given here with no nullif, so an id of 0 is written as 0; a second
        // save with the same key replaces the earlier row and does not abort.
        return "INSERT OR REPLACE INTO `canonical_collections` (`id`,`videoId`,`parentCollectionId`,`name`,`href`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CanonicalCollectionRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVideoId());
        // The parent collection id is a nullable `Long`; NULL here means the relation points at no
        // collection, and `getCanonicalCollection` then returns a result with no `Collection`
        // attached.
        if (value.getParentCollectionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getParentCollectionId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getHref() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHref());
        }
      }
    };
  }

  @Override
  public void save(CastMember... members) {
    // Room's guard, run before every blocking transaction or query in this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any element hits a conflict, insert throws before setTransactionSuccessful runs. For
      // example, with three members where the second conflicts, the first insert is rolled back as
      // well and the exception reaches the caller.
      __insertionAdapterOfCastMember.insert(members);
      __db.setTransactionSuccessful();
    } finally {
      // Running endTransaction in finally closes the transaction on both paths: it commits when it
      // was marked successful and rolls back when it was not.
      __db.endTransaction();
    }
  }

  @Override
  public void save(CrewMember... members) {
    // Uses the same transaction pattern as the cast save, so a conflicting crew member rolls back
    // the whole batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCrewMember.insert(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(Genre... genres) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGenre.insert(genres);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(Tag... tags) {
    // Uses the same all-or-nothing transaction as the other saves; an empty varargs array commits
    // a transaction with nothing written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTag.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(ReleaseDate... dates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReleaseDate.insert(dates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(Rating... ratings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRating.insert(ratings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(CanonicalCollectionRelation... canonicalCollections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because this adapter replaces rows, existing keys cause no exception and the batch commits
      // with the newer values.
      __insertionAdapterOfCanonicalCollectionRelation.insert(canonicalCollections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every cast row whose `parentId` equals the video id, in the order the cursor yields
  // them. The list is empty, not null, when nothing matches.
  @Override
  public List<CastMember> getCastMembers(long videoId) {
    final String _sql = "SELECT * FROM cast_members WHERE parentId = ?";
    // The query object comes from Room's pool sized for one argument, and it is handed back in the
    // finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    // Passes false so the cursor is used as returned without a copy, and null so no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The strict lookup throws when a column is missing. This differs from the collection loader
      // below, which tolerates missing columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfActor = CursorUtil.getColumnIndexOrThrow(_cursor, "actor");
      final int _cursorIndexOfCharacter = CursorUtil.getColumnIndexOrThrow(_cursor, "character");
      // Using the row count as the initial capacity lets the list hold every row without growing.
      final List<CastMember> _result = new ArrayList<CastMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CastMember _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpActor;
        // Cursor getString returns null for a NULL column, so absent actor or character values
        // come back as null fields.
        _tmpActor = _cursor.getString(_cursorIndexOfActor);
        final String _tmpCharacter;
        _tmpCharacter = _cursor.getString(_cursorIndexOfCharacter);
        _item = new CastMember(_tmpId,_tmpParentId,_tmpActor,_tmpCharacter);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing after close returns the pooled query object; it must not be used again once
      // released.
      _statement.release();
    }
  }

  @Override
  public List<Genre> getGenres(long videoId) {
    // Uses the same single-argument `parentId` lookup as the cast query, with the name and keyword
    // mapped into each `Genre`.
    final String _sql = "SELECT * FROM genres WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final List<Genre> _result = new ArrayList<Genre>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Genre _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item = new Genre(_tmpId,_tmpParentId,_tmpName,_tmpKeyword);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Tag> getTags(long videoId) {
    // Tags read the same way as the other lists but with three columns, so each `Tag` is built
    // from id, parent id and name.
    final String _sql = "SELECT * FROM tags WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Tag _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Tag(_tmpId,_tmpParentId,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CrewMember> getCrewMembers(long videoId) {
    // Crew rows map name and role into `CrewMember` in the same order they were bound on insert.
    final String _sql = "SELECT * FROM crew_members WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final List<CrewMember> _result = new ArrayList<CrewMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CrewMember _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _item = new CrewMember(_tmpId,_tmpParentId,_tmpName,_tmpRole);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReleaseDate> getReleaseDates(long videoId) {
    final String _sql = "SELECT * FROM release_dates WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final List<ReleaseDate> _result = new ArrayList<ReleaseDate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ReleaseDate _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final Date _tmpDate;
        final Long _tmp;
        // The NULL check has to come before getLong so that a missing date becomes a null `Long`;
        // the converter then turns that null into a null `Date`.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = __dateTypeConverter.toDate(_tmp);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item = new ReleaseDate(_tmpId,_tmpParentId,_tmpDate,_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Rating> getRatings(long videoId) {
    // Reads from `video_ratings`, the table the rating adapter writes to.
    final String _sql = "SELECT * FROM video_ratings WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final List<Rating> _result = new ArrayList<Rating>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Rating _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpRating;
        _tmpRating = _cursor.getString(_cursorIndexOfRating);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item = new Rating(_tmpId,_tmpParentId,_tmpRating,_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the relation row for the video, loads the `Collection` named by its
  // `parentCollectionId`, and returns the two combined. The result is null when the video has no
  // relation row.
  @Override
  public CanonicalCollection getCanonicalCollection(long videoId) {
    final String _sql = "SELECT * FROM canonical_collections WHERE videoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    // Passes true because this cursor is walked twice (once to gather keys, then again after the
    // collections are loaded), so Room may copy the result before it is read.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfParentCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCollectionId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
      // Maps each parent collection id to its loaded `Collection`. Keys are entered first with
      // null values, and the helper later fills in the values.
      final LongSparseArray<Collection> _collectionsMap = new LongSparseArray<Collection>();
      while (_cursor.moveToNext()) {
        // Rows without a parent id contribute no key, so no collection is requested for them.
        if (!_cursor.isNull(_cursorIndexOfParentCollectionId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfParentCollectionId);
          _collectionsMap.put(_tmpKey, null);
        }
      }
      // Moving to position -1 rewinds the cursor so the second pass can start from the first row
      // again.
      _cursor.moveToPosition(-1);
      // The helper must run before any result is built, because the lookup below reads the values
      // it writes into the map.
      __fetchRelationshipcollectionsAstvVhxApiModelsCollectionCollection(_collectionsMap);
      final CanonicalCollection _result;
      // Only the first row is turned into a result; any further rows with the same videoId are
      // ignored.
      if(_cursor.moveToFirst()) {
        final Collection _tmpCollection;
        if (!_cursor.isNull(_cursorIndexOfParentCollectionId)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfParentCollectionId);
          // The value stays null when no `collections` row has this id, so the result can hold a
          // parent id with no loaded collection.
          _tmpCollection = _collectionsMap.get(_tmpKey_1);
        } else {
          _tmpCollection = null;
        }
        // The collection goes in through the constructor, and the relation's own columns are then
        // copied in through setters.
        _result = new CanonicalCollection(_tmpCollection);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpVideoId;
        _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
        _result.setVideoId(_tmpVideoId);
        // This column is read again with its own NULL check so that the result keeps null and does
        // not fall back to a numeric default.
        final Long _tmpParentCollectionId;
        if (_cursor.isNull(_cursorIndexOfParentCollectionId)) {
          _tmpParentCollectionId = null;
        } else {
          _tmpParentCollectionId = _cursor.getLong(_cursorIndexOfParentCollectionId);
        }
        _result.setParentCollectionId(_tmpParentCollectionId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpHref;
        _tmpHref = _cursor.getString(_cursorIndexOfHref);
        _result.setHref(_tmpHref);
      } else {
        // Null means no row has this videoId.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills every key of the given map with the `Collection` whose `id` matches it, by querying
  // `collections` with an IN list of those keys. Keys with no matching row keep their null value.
  private void __fetchRelationshipcollectionsAstvVhxApiModelsCollectionCollection(
      final LongSparseArray<Collection> _map) {
    // With no keys there is nothing to query, and returning here also avoids building `IN ()`.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets into chunks that fit SQLite's bind parameter limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Key sets larger than the bind limit are copied into chunks of at most the limit, and each
      // chunk is fetched through a recursive call.
      LongSparseArray<Collection> _tmpInnerMap = new LongSparseArray<Collection>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // When a chunk is full it is fetched and merged back into the caller's map. For example,
        // with a limit of 3 and 7 keys this happens after keys 3 and 6, and the last key is
        // handled by the remainder step.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcollectionsAstvVhxApiModelsCollectionCollection(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<Collection>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the leftover partial chunk, which is the single key in the example of 7 keys with
      // a limit of 3.
      if (_tmpIndex > 0) {
        __fetchRelationshipcollectionsAstvVhxApiModelsCollectionCollection(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // The caller's map already holds every fetched value through putAll, so the single-query
      // path below is skipped.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Lists the columns explicitly; the five-part groups include thumbnail, banner and four
    // aspect-ratio image sets, which are later rebuilt into nested objects.
    _stringBuilder.append("SELECT `id`,`name`,`description`,`createdAt`,`updatedAt`,`slug`,`hasFreeVideos`,`type`,`itemsCount`,`filesCount`,`videosCount`,`seasonsCount`,`isFeatured`,`thumbnailType`,`thumbnailsmall`,`thumbnailmedium`,`thumbnaillarge`,`thumbnailsource`,`thumbnailblurred`,`bannersmall`,`bannermedium`,`bannerlarge`,`bannersource`,`bannerblurred`,`self`,`items`,`collectionPage`,`additional_aspect_ratio_1_1_small`,`additional_aspect_ratio_1_1_medium`,`additional_aspect_ratio_1_1_large`,`additional_aspect_ratio_1_1_source`,`additional_aspect_ratio_1_1_blurred`,`additional_aspect_ratio_2_3_small`,`additional_aspect_ratio_2_3_medium`,`additional_aspect_ratio_2_3_large`,`additional_aspect_ratio_2_3_source`,`additional_aspect_ratio_2_3_blurred`,`additional_aspect_ratio_16_6_small`,`additional_aspect_ratio_16_6_medium`,`additional_aspect_ratio_16_6_large`,`additional_aspect_ratio_16_6_source`,`additional_aspect_ratio_16_6_blurred`,`additional_aspect_ratio_16_14_small`,`additional_aspect_ratio_16_14_medium`,`additional_aspect_ratio_16_14_large`,`additional_aspect_ratio_16_14_source`,`additional_aspect_ratio_16_14_blurred` FROM `collections` WHERE `id` IN (");
    final int _inputSize = _map.size();
    // Appends one `?` per key; for example, 3 keys produce `IN (?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The only arguments are the keys, so the argument count equals the map size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, and this order must match the placeholder positions
    // 1 to n.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Unlike the strict lookup used elsewhere, this returns -1 for a missing column; with no
      // `id` column, no row could be matched, so the map is left unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndex(_cursor, "slug");
      final int _cursorIndexOfHasFreeVideos = CursorUtil.getColumnIndex(_cursor, "hasFreeVideos");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfItemsCount = CursorUtil.getColumnIndex(_cursor, "itemsCount");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndex(_cursor, "filesCount");
      final int _cursorIndexOfVideosCount = CursorUtil.getColumnIndex(_cursor, "videosCount");
      final int _cursorIndexOfSeasonsCount = CursorUtil.getColumnIndex(_cursor, "seasonsCount");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndex(_cursor, "isFeatured");
      final int _cursorIndexOfThumbnailType = CursorUtil.getColumnIndex(_cursor, "thumbnailType");
      final int _cursorIndexOfThumbnailsmall = CursorUtil.getColumnIndex(_cursor, "thumbnailsmall");
      final int _cursorIndexOfThumbnailmedium = CursorUtil.getColumnIndex(_cursor, "thumbnailmedium");
      final int _cursorIndexOfThumbnaillarge = CursorUtil.getColumnIndex(_cursor, "thumbnaillarge");
      final int _cursorIndexOfThumbnailsource = CursorUtil.getColumnIndex(_cursor, "thumbnailsource");
      final int _cursorIndexOfThumbnailblurred = CursorUtil.getColumnIndex(_cursor, "thumbnailblurred");
      final int _cursorIndexOfBannersmall = CursorUtil.getColumnIndex(_cursor, "bannersmall");
      final int _cursorIndexOfBannermedium = CursorUtil.getColumnIndex(_cursor, "bannermedium");
      final int _cursorIndexOfBannerlarge = CursorUtil.getColumnIndex(_cursor, "bannerlarge");
      final int _cursorIndexOfBannersource = CursorUtil.getColumnIndex(_cursor, "bannersource");
      final int _cursorIndexOfBannerblurred = CursorUtil.getColumnIndex(_cursor, "bannerblurred");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndex(_cursor, "self");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndex(_cursor, "items");
      final int _cursorIndexOfCollectionPage = CursorUtil.getColumnIndex(_cursor, "collectionPage");
      // The unsuffixed small to blurred indexes refer to the 1_1 columns; the `_1`, `_2` and `_3`
      // suffixes refer to the 2_3, 16_6 and 16_14 columns in that order.
      final int _cursorIndexOfSmall = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_1_1_small");
      final int _cursorIndexOfMedium = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_1_1_medium");
      final int _cursorIndexOfLarge = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_1_1_large");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_1_1_source");
      final int _cursorIndexOfBlurred = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_1_1_blurred");
      final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_2_3_small");
      final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_2_3_medium");
      final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_2_3_large");
      final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_2_3_source");
      final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_2_3_blurred");
      final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_6_small");
      final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_6_medium");
      final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_6_large");
      final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_6_source");
      final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_6_blurred");
      final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_14_small");
      final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_14_medium");
      final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_14_large");
      final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_14_source");
      final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndex(_cursor, "additional_aspect_ratio_16_14_blurred");
      // Each row fills at most one map entry, matched by its `id`.
      while(_cursor.moveToNext()) {
        // A row with a NULL id cannot be matched to a key, so it is skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were asked for are stored; any other row from the query is not added.
        if (_map.containsKey(_tmpKey)) {
          final Collection _item_1;
          final Thumbnail _tmpThumbnail;
          // A `Thumbnail` is built only when at least one of its five columns exists and is
          // non-null. For example, a row with only `thumbnaillarge` set gives a `Thumbnail` with
          // four null fields, and a row with all five NULL gives a null thumbnail.
          if (((_cursorIndexOfThumbnailsmall != -1 && !_cursor.isNull(_cursorIndexOfThumbnailsmall))) || ((_cursorIndexOfThumbnailmedium != -1 && !_cursor.isNull(_cursorIndexOfThumbnailmedium))) || ((_cursorIndexOfThumbnaillarge != -1 && !_cursor.isNull(_cursorIndexOfThumbnaillarge))) || ((_cursorIndexOfThumbnailsource != -1 && !_cursor.isNull(_cursorIndexOfThumbnailsource))) || ((_cursorIndexOfThumbnailblurred != -1 && !_cursor.isNull(_cursorIndexOfThumbnailblurred)))) {
            final String _tmp_8;
            if (_cursorIndexOfThumbnailsmall == -1) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfThumbnailsmall);
            }
            final String _tmp_9;
            if (_cursorIndexOfThumbnailmedium == -1) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfThumbnailmedium);
            }
            final String _tmp_10;
            if (_cursorIndexOfThumbnaillarge == -1) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfThumbnaillarge);
            }
            final String _tmp_11;
            if (_cursorIndexOfThumbnailsource == -1) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfThumbnailsource);
            }
            final String _tmp_12;
            if (_cursorIndexOfThumbnailblurred == -1) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfThumbnailblurred);
            }
            _tmpThumbnail = new Thumbnail(_tmp_8,_tmp_9,_tmp_10,_tmp_11,_tmp_12);
          } else {
            _tmpThumbnail = null;
          }
          final Thumbnail _tmpBanner;
          // The banner follows the same rule as the thumbnail: it is null unless at least one of
          // its five banner columns holds a value.
          if (((_cursorIndexOfBannersmall != -1 && !_cursor.isNull(_cursorIndexOfBannersmall))) || ((_cursorIndexOfBannermedium != -1 && !_cursor.isNull(_cursorIndexOfBannermedium))) || ((_cursorIndexOfBannerlarge != -1 && !_cursor.isNull(_cursorIndexOfBannerlarge))) || ((_cursorIndexOfBannersource != -1 && !_cursor.isNull(_cursorIndexOfBannersource))) || ((_cursorIndexOfBannerblurred != -1 && !_cursor.isNull(_cursorIndexOfBannerblurred)))) {
            final String _tmp_13;
            if (_cursorIndexOfBannersmall == -1) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfBannersmall);
            }
            final String _tmp_14;
            if (_cursorIndexOfBannermedium == -1) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfBannermedium);
            }
            final String _tmp_15;
            if (_cursorIndexOfBannerlarge == -1) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfBannerlarge);
            }
            final String _tmp_16;
            if (_cursorIndexOfBannersource == -1) {
              _tmp_16 = null;
            } else {
              _tmp_16 = _cursor.getString(_cursorIndexOfBannersource);
            }
            final String _tmp_17;
            if (_cursorIndexOfBannerblurred == -1) {
              _tmp_17 = null;
            } else {
              _tmp_17 = _cursor.getString(_cursorIndexOfBannerblurred);
            }
            _tmpBanner = new Thumbnail(_tmp_13,_tmp_14,_tmp_15,_tmp_16,_tmp_17);
          } else {
            _tmpBanner = null;
          }
          final CollectionLinks _tmpLinks;
          // The links object is built when any one of its three link columns is non-null; each
          // present string then goes through the link converter.
          if (((_cursorIndexOfSelf != -1 && !_cursor.isNull(_cursorIndexOfSelf))) || ((_cursorIndexOfItems != -1 && !_cursor.isNull(_cursorIndexOfItems))) || ((_cursorIndexOfCollectionPage != -1 && !_cursor.isNull(_cursorIndexOfCollectionPage)))) {
            final Link _tmp_18;
            if (_cursorIndexOfSelf == -1) {
              _tmp_18 = null;
            } else {
              final String _tmp_19;
              _tmp_19 = _cursor.getString(_cursorIndexOfSelf);
              // The converter receives the raw string, which is null when that particular column
              // is NULL even though a sibling link column had a value.
              _tmp_18 = __linkTypeConverter.toLink(_tmp_19);
            }
            final Link _tmp_20;
            if (_cursorIndexOfItems == -1) {
              _tmp_20 = null;
            } else {
              final String _tmp_21;
              _tmp_21 = _cursor.getString(_cursorIndexOfItems);
              _tmp_20 = __linkTypeConverter.toLink(_tmp_21);
            }
            final Link _tmp_22;
            if (_cursorIndexOfCollectionPage == -1) {
              _tmp_22 = null;
            } else {
              final String _tmp_23;
              _tmp_23 = _cursor.getString(_cursorIndexOfCollectionPage);
              _tmp_22 = __linkTypeConverter.toLink(_tmp_23);
            }
            _tmpLinks = new CollectionLinks(_tmp_18,_tmp_20,_tmp_22);
          } else {
            _tmpLinks = null;
          }
          final AdditionalImages _tmpImages;
          // All twenty aspect-ratio columns are checked together, so `AdditionalImages` is null
          // only when every one of them is NULL or missing.
          if (((_cursorIndexOfSmall != -1 && !_cursor.isNull(_cursorIndexOfSmall))) || ((_cursorIndexOfMedium != -1 && !_cursor.isNull(_cursorIndexOfMedium))) || ((_cursorIndexOfLarge != -1 && !_cursor.isNull(_cursorIndexOfLarge))) || ((_cursorIndexOfSource != -1 && !_cursor.isNull(_cursorIndexOfSource))) || ((_cursorIndexOfBlurred != -1 && !_cursor.isNull(_cursorIndexOfBlurred)))
              || ((_cursorIndexOfSmall_1 != -1 && !_cursor.isNull(_cursorIndexOfSmall_1))) || ((_cursorIndexOfMedium_1 != -1 && !_cursor.isNull(_cursorIndexOfMedium_1))) || ((_cursorIndexOfLarge_1 != -1 && !_cursor.isNull(_cursorIndexOfLarge_1))) || ((_cursorIndexOfSource_1 != -1 && !_cursor.isNull(_cursorIndexOfSource_1))) || ((_cursorIndexOfBlurred_1 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_1)))
              || ((_cursorIndexOfSmall_2 != -1 && !_cursor.isNull(_cursorIndexOfSmall_2))) || ((_cursorIndexOfMedium_2 != -1 && !_cursor.isNull(_cursorIndexOfMedium_2))) || ((_cursorIndexOfLarge_2 != -1 && !_cursor.isNull(_cursorIndexOfLarge_2))) || ((_cursorIndexOfSource_2 != -1 && !_cursor.isNull(_cursorIndexOfSource_2))) || ((_cursorIndexOfBlurred_2 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_2)))
              || ((_cursorIndexOfSmall_3 != -1 && !_cursor.isNull(_cursorIndexOfSmall_3))) || ((_cursorIndexOfMedium_3 != -1 && !_cursor.isNull(_cursorIndexOfMedium_3))) || ((_cursorIndexOfLarge_3 != -1 && !_cursor.isNull(_cursorIndexOfLarge_3))) || ((_cursorIndexOfSource_3 != -1 && !_cursor.isNull(_cursorIndexOfSource_3))) || ((_cursorIndexOfBlurred_3 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_3)))) {
            final Thumbnail _tmp_42;
            // Inside the outer check, each ratio group applies its own five-column rule, so a set
            // can exist with some of its thumbnails null. For example, data only in the 2_3
            // columns gives a set whose 1_1, 16_6 and 16_14 entries are null.
            if (((_cursorIndexOfSmall != -1 && !_cursor.isNull(_cursorIndexOfSmall))) || ((_cursorIndexOfMedium != -1 && !_cursor.isNull(_cursorIndexOfMedium))) || ((_cursorIndexOfLarge != -1 && !_cursor.isNull(_cursorIndexOfLarge))) || ((_cursorIndexOfSource != -1 && !_cursor.isNull(_cursorIndexOfSource))) || ((_cursorIndexOfBlurred != -1 && !_cursor.isNull(_cursorIndexOfBlurred)))) {
              final String _tmp_43;
              if (_cursorIndexOfSmall == -1) {
                _tmp_43 = null;
              } else {
                _tmp_43 = _cursor.getString(_cursorIndexOfSmall);
              }
              final String _tmp_44;
              if (_cursorIndexOfMedium == -1) {
                _tmp_44 = null;
              } else {
                _tmp_44 = _cursor.getString(_cursorIndexOfMedium);
              }
              final String _tmp_45;
              if (_cursorIndexOfLarge == -1) {
                _tmp_45 = null;
              } else {
                _tmp_45 = _cursor.getString(_cursorIndexOfLarge);
              }
              final String _tmp_46;
              if (_cursorIndexOfSource == -1) {
                _tmp_46 = null;
              } else {
                _tmp_46 = _cursor.getString(_cursorIndexOfSource);
              }
              final String _tmp_47;
              if (_cursorIndexOfBlurred == -1) {
                _tmp_47 = null;
              } else {
                _tmp_47 = _cursor.getString(_cursorIndexOfBlurred);
              }
              _tmp_42 = new Thumbnail(_tmp_43,_tmp_44,_tmp_45,_tmp_46,_tmp_47);
            } else {
              _tmp_42 = null;
            }
            final Thumbnail _tmp_24;
            if (((_cursorIndexOfSmall_1 != -1 && !_cursor.isNull(_cursorIndexOfSmall_1))) || ((_cursorIndexOfMedium_1 != -1 && !_cursor.isNull(_cursorIndexOfMedium_1))) || ((_cursorIndexOfLarge_1 != -1 && !_cursor.isNull(_cursorIndexOfLarge_1))) || ((_cursorIndexOfSource_1 != -1 && !_cursor.isNull(_cursorIndexOfSource_1))) || ((_cursorIndexOfBlurred_1 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_1)))) {
              final String _tmp_25;
              if (_cursorIndexOfSmall_1 == -1) {
                _tmp_25 = null;
              } else {
                _tmp_25 = _cursor.getString(_cursorIndexOfSmall_1);
              }
              final String _tmp_26;
              if (_cursorIndexOfMedium_1 == -1) {
                _tmp_26 = null;
              } else {
                _tmp_26 = _cursor.getString(_cursorIndexOfMedium_1);
              }
              final String _tmp_27;
              if (_cursorIndexOfLarge_1 == -1) {
                _tmp_27 = null;
              } else {
                _tmp_27 = _cursor.getString(_cursorIndexOfLarge_1);
              }
              final String _tmp_28;
              if (_cursorIndexOfSource_1 == -1) {
                _tmp_28 = null;
              } else {
                _tmp_28 = _cursor.getString(_cursorIndexOfSource_1);
              }
              final String _tmp_29;
              if (_cursorIndexOfBlurred_1 == -1) {
                _tmp_29 = null;
              } else {
                _tmp_29 = _cursor.getString(_cursorIndexOfBlurred_1);
              }
              _tmp_24 = new Thumbnail(_tmp_25,_tmp_26,_tmp_27,_tmp_28,_tmp_29);
            } else {
              _tmp_24 = null;
            }
            final Thumbnail _tmp_30;
            if (((_cursorIndexOfSmall_2 != -1 && !_cursor.isNull(_cursorIndexOfSmall_2))) || ((_cursorIndexOfMedium_2 != -1 && !_cursor.isNull(_cursorIndexOfMedium_2))) || ((_cursorIndexOfLarge_2 != -1 && !_cursor.isNull(_cursorIndexOfLarge_2))) || ((_cursorIndexOfSource_2 != -1 && !_cursor.isNull(_cursorIndexOfSource_2))) || ((_cursorIndexOfBlurred_2 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_2)))) {
              final String _tmp_31;
              if (_cursorIndexOfSmall_2 == -1) {
                _tmp_31 = null;
              } else {
                _tmp_31 = _cursor.getString(_cursorIndexOfSmall_2);
              }
              final String _tmp_32;
              if (_cursorIndexOfMedium_2 == -1) {
                _tmp_32 = null;
              } else {
                _tmp_32 = _cursor.getString(_cursorIndexOfMedium_2);
              }
              final String _tmp_33;
              if (_cursorIndexOfLarge_2 == -1) {
                _tmp_33 = null;
              } else {
                _tmp_33 = _cursor.getString(_cursorIndexOfLarge_2);
              }
              final String _tmp_34;
              if (_cursorIndexOfSource_2 == -1) {
                _tmp_34 = null;
              } else {
                _tmp_34 = _cursor.getString(_cursorIndexOfSource_2);
              }
              final String _tmp_35;
              if (_cursorIndexOfBlurred_2 == -1) {
                _tmp_35 = null;
              } else {
                _tmp_35 = _cursor.getString(_cursorIndexOfBlurred_2);
              }
              _tmp_30 = new Thumbnail(_tmp_31,_tmp_32,_tmp_33,_tmp_34,_tmp_35);
            } else {
              _tmp_30 = null;
            }
            final Thumbnail _tmp_36;
            if (((_cursorIndexOfSmall_3 != -1 && !_cursor.isNull(_cursorIndexOfSmall_3))) || ((_cursorIndexOfMedium_3 != -1 && !_cursor.isNull(_cursorIndexOfMedium_3))) || ((_cursorIndexOfLarge_3 != -1 && !_cursor.isNull(_cursorIndexOfLarge_3))) || ((_cursorIndexOfSource_3 != -1 && !_cursor.isNull(_cursorIndexOfSource_3))) || ((_cursorIndexOfBlurred_3 != -1 && !_cursor.isNull(_cursorIndexOfBlurred_3)))) {
              final String _tmp_37;
              if (_cursorIndexOfSmall_3 == -1) {
                _tmp_37 = null;
              } else {
                _tmp_37 = _cursor.getString(_cursorIndexOfSmall_3);
              }
              final String _tmp_38;
              if (_cursorIndexOfMedium_3 == -1) {
                _tmp_38 = null;
              } else {
                _tmp_38 = _cursor.getString(_cursorIndexOfMedium_3);
              }
              final String _tmp_39;
              if (_cursorIndexOfLarge_3 == -1) {
                _tmp_39 = null;
              } else {
                _tmp_39 = _cursor.getString(_cursorIndexOfLarge_3);
              }
              final String _tmp_40;
              if (_cursorIndexOfSource_3 == -1) {
                _tmp_40 = null;
              } else {
                _tmp_40 = _cursor.getString(_cursorIndexOfSource_3);
              }
              final String _tmp_41;
              if (_cursorIndexOfBlurred_3 == -1) {
                _tmp_41 = null;
              } else {
                _tmp_41 = _cursor.getString(_cursorIndexOfBlurred_3);
              }
              _tmp_36 = new Thumbnail(_tmp_37,_tmp_38,_tmp_39,_tmp_40,_tmp_41);
            } else {
              _tmp_36 = null;
            }
            // The arguments are passed in the order 1_1, 2_3, 16_6, 16_14, matching how the
            // temporaries above were filled.
            _tmpImages = new AdditionalImages(_tmp_42,_tmp_24,_tmp_30,_tmp_36);
          } else {
            _tmpImages = null;
          }
          // A fresh `Collection` gets a setter call only for columns that exist in the cursor;
          // fields for missing columns keep whatever the no-argument constructor gives them.
          _item_1 = new Collection();
          if (_cursorIndexOfId != -1) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          }
          if (_cursorIndexOfName != -1) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
          }
          if (_cursorIndexOfDescription != -1) {
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
          }
          if (_cursorIndexOfCreatedAt != -1) {
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            // Dates go through the same NULL-to-null step as release dates before conversion, so a
            // NULL `createdAt` is set as a null `Date`.
            _item_1.setCreatedAt(__dateTypeConverter.toDate(_tmp_4));
          }
          if (_cursorIndexOfUpdatedAt != -1) {
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _item_1.setUpdatedAt(__dateTypeConverter.toDate(_tmp_5));
          }
          if (_cursorIndexOfSlug != -1) {
            final String _tmpSlug;
            _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
            _item_1.setSlug(_tmpSlug);
          }
          if (_cursorIndexOfHasFreeVideos != -1) {
            // Booleans are stored as integers, so any nonzero value reads as true and 0 reads as
            // false.
            _item_1.setHasFreeVideos(_cursor.getInt(_cursorIndexOfHasFreeVideos) != 0);
          }
          if (_cursorIndexOfType != -1) {
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfType);
            // The stored type string is turned back into a `CollectionType` by the converter.
            _item_1.setType(collectionTypeConverter.fromString(_tmp_6));
          }
          if (_cursorIndexOfItemsCount != -1) {
            _item_1.setItemsCount(_cursor.getInt(_cursorIndexOfItemsCount));
          }
          if (_cursorIndexOfFilesCount != -1) {
            _item_1.setFilesCount(_cursor.getInt(_cursorIndexOfFilesCount));
          }
          if (_cursorIndexOfVideosCount != -1) {
            _item_1.setVideosCount(_cursor.getInt(_cursorIndexOfVideosCount));
          }
          if (_cursorIndexOfSeasonsCount != -1) {
            _item_1.setSeasonsCount(_cursor.getInt(_cursorIndexOfSeasonsCount));
          }
          if (_cursorIndexOfIsFeatured != -1) {
            _item_1.setFeatured(_cursor.getInt(_cursorIndexOfIsFeatured) != 0);
          }
          if (_cursorIndexOfThumbnailType != -1) {
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfThumbnailType);
            _item_1.setThumbnailType(thumbnailTypeConverter.fromString(_tmp_7));
          }
          // The embedded objects built above are set after the scalar fields, and each may be null
          // as decided by its column checks.
          _item_1.setThumbnail(_tmpThumbnail);
          _item_1.setBanner(_tmpBanner);
          _item_1.setLinks(_tmpLinks);
          _item_1.setAdditionalImages(_tmpImages);
          // Replaces the null placeholder for this key, which makes the loaded collection visible
          // to the caller through the shared map.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
