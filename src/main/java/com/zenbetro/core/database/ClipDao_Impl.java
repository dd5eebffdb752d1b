/*
 * Implements ClipDao on a Room database, storing and reading rows of the clips table as ClipEntity
 * objects. The constructor builds two reusable statement adapters, one for insert-or-replace and
 * one for delete by id, which insertClip and deleteClip hand to DBUtil.performSuspending as write
 * transactions. Reads prepare SQL on the connection Room supplies, map each row's nine columns by
 * name into a ClipEntity, and close the statement in a finally block. getAllClips returns a Flow
 * that re-queries whenever the clips table changes, so writes made through this class reach its
 * collectors. Each suspending method takes a Kotlin Continuation and returns either its result or
 * a marker that the call suspended.
 */
package com.zenbetro.core.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipDao_Impl implements ClipDao {
  // Shared by every method; each query or write runs on a connection obtained through this
  // database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insertClip call; it binds nine values in
  // the order its query lists the columns.
  private final EntityInsertAdapter<ClipEntity> __insertAdapterOfClipEntity;

  // Deletes by primary key alone, so only the entity's id matters; its other fields may differ
  // from the stored row without affecting the delete.
  private final EntityDeleteOrUpdateAdapter<ClipEntity> __deleteAdapterOfClipEntity;

  public ClipDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfClipEntity = new EntityInsertAdapter<ClipEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClipEntity entity) {
        // Positions 1 to 9 follow the column list in createQuery, so adding or reordering a column
        // means changing both together. The id passes through nullif in the query, so 0 is treated
        // specially there.
        statement.bindLong(1, entity.getId());
        // Absent text fields are written as SQL NULL; the same pattern repeats for columns 3, 4,
        // 7, 8 and 9.
        if (entity.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFilePath());
        }
        if (entity.getThumbnailPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getThumbnailPath());
        }
        if (entity.getGameName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getGameName());
        }
        // Duration and creation time are primitives, so they are bound directly with no null
        // branch.
        statement.bindLong(5, entity.getDurationSeconds());
        statement.bindLong(6, entity.getCreatedAt());
        if (entity.getAchievementId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getAchievementId());
        }
        if (entity.getAchievementTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getAchievementTitle());
        }
        if (entity.getAchievementIconUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getAchievementIconUrl());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a clip whose id already exists overwrite that row instead of failing.
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign a new key to an
        // integer primary key column. Example: a clip with id 0 becomes a new row, while a clip
        // with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `clips` (`id`,`filePath`,`thumbnailPath`,`gameName`,`durationSeconds`,`createdAt`,`achievementId`,`achievementTitle`,`achievementIconUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfClipEntity = new EntityDeleteOrUpdateAdapter<ClipEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ClipEntity entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `clips` WHERE `id` = ?";
      }
    };
  }

  @Override
  @NonNull
  public Object insertClip(@NonNull final ClipEntity clip,
      @NonNull final Continuation<? super Long> $completion) {
    // Fails before any transaction is opened if a null slips past the annotation.
    if (clip == null) throw new NullPointerException();
    // The flags request a writable connection inside a transaction. insertAndReturnId yields the
    // row id of the inserted or replacing row, for instance the newly assigned key when the clip's
    // id was 0.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfClipEntity.insertAndReturnId(_connection, clip);
    }, $completion);
  }

  @Override
  @NonNull
  public Object deleteClip(@NonNull final ClipEntity clip,
      @NonNull final Continuation<? super Unit> $completion) {
    if (clip == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // A clip whose id has no row deletes nothing and raises no error.
      __deleteAdapterOfClipEntity.handle(_connection, clip);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<List<ClipEntity>> getAllClips() {
    // Newest clips come first; rows with equal createdAt come back in whatever order SQLite picks.
    final String _sql = "SELECT * FROM clips ORDER BY createdAt DESC";
    // This method does not suspend. The Flow runs the block when collected and again after each
    // change Room reports for the clips table, emitting a fresh list every time.
    return FlowUtil.createFlow(__db, false, new String[] {"clips"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name once per query, so SELECT * maps correctly whatever the
        // table's column order; a missing column throws instead of reading the wrong value.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfThumbnailPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailPath");
        final int _columnIndexOfGameName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gameName");
        final int _columnIndexOfDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationSeconds");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfAchievementId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementId");
        final int _columnIndexOfAchievementTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementTitle");
        final int _columnIndexOfAchievementIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementIconUrl");
        final List<ClipEntity> _result = new ArrayList<ClipEntity>();
        // An empty table yields an empty list, never null.
        while (_stmt.step()) {
          final ClipEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          final String _tmpThumbnailPath;
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null;
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath);
          }
          final String _tmpGameName;
          if (_stmt.isNull(_columnIndexOfGameName)) {
            _tmpGameName = null;
          } else {
            _tmpGameName = _stmt.getText(_columnIndexOfGameName);
          }
          final int _tmpDurationSeconds;
          // Narrows the stored 64-bit integer to the entity's int field; as with any Java
          // long-to-int cast, values outside int range wrap.
          _tmpDurationSeconds = (int) (_stmt.getLong(_columnIndexOfDurationSeconds));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpAchievementId;
          if (_stmt.isNull(_columnIndexOfAchievementId)) {
            _tmpAchievementId = null;
          } else {
            _tmpAchievementId = _stmt.getText(_columnIndexOfAchievementId);
          }
          final String _tmpAchievementTitle;
          if (_stmt.isNull(_columnIndexOfAchievementTitle)) {
            _tmpAchievementTitle = null;
          } else {
            _tmpAchievementTitle = _stmt.getText(_columnIndexOfAchievementTitle);
          }
          final String _tmpAchievementIconUrl;
          if (_stmt.isNull(_columnIndexOfAchievementIconUrl)) {
            _tmpAchievementIconUrl = null;
          } else {
            _tmpAchievementIconUrl = _stmt.getText(_columnIndexOfAchievementIconUrl);
          }
          // Arguments follow the entity constructor's order, which matches the bind order used for
          // inserts.
          _item = new ClipEntity(_tmpId,_tmpFilePath,_tmpThumbnailPath,_tmpGameName,_tmpDurationSeconds,_tmpCreatedAt,_tmpAchievementId,_tmpAchievementTitle,_tmpAchievementIconUrl);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close();
      }
    });
  }

  @Override
  @NonNull
  public Object getClipById(final long id,
      @NonNull final Continuation<? super ClipEntity> $completion) {
    final String _sql = "SELECT * FROM clips WHERE id = ?";
    // Read-only and without a transaction, unlike the writes above.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfThumbnailPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailPath");
        final int _columnIndexOfGameName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gameName");
        final int _columnIndexOfDurationSeconds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationSeconds");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfAchievementId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementId");
        final int _columnIndexOfAchievementTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementTitle");
        final int _columnIndexOfAchievementIconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "achievementIconUrl");
        final ClipEntity _result;
        // Only the first matching row is mapped; an id with no row makes the caller receive null.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          final String _tmpThumbnailPath;
          if (_stmt.isNull(_columnIndexOfThumbnailPath)) {
            _tmpThumbnailPath = null;
          } else {
            _tmpThumbnailPath = _stmt.getText(_columnIndexOfThumbnailPath);
          }
          final String _tmpGameName;
          if (_stmt.isNull(_columnIndexOfGameName)) {
            _tmpGameName = null;
          } else {
            _tmpGameName = _stmt.getText(_columnIndexOfGameName);
          }
          final int _tmpDurationSeconds;
          _tmpDurationSeconds = (int) (_stmt.getLong(_columnIndexOfDurationSeconds));
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final String _tmpAchievementId;
          if (_stmt.isNull(_columnIndexOfAchievementId)) {
            _tmpAchievementId = null;
          } else {
            _tmpAchievementId = _stmt.getText(_columnIndexOfAchievementId);
          }
          final String _tmpAchievementTitle;
          if (_stmt.isNull(_columnIndexOfAchievementTitle)) {
            _tmpAchievementTitle = null;
          } else {
            _tmpAchievementTitle = _stmt.getText(_columnIndexOfAchievementTitle);
          }
          final String _tmpAchievementIconUrl;
          if (_stmt.isNull(_columnIndexOfAchievementIconUrl)) {
            _tmpAchievementIconUrl = null;
          } else {
            _tmpAchievementIconUrl = _stmt.getText(_columnIndexOfAchievementIconUrl);
          }
          _result = new ClipEntity(_tmpId,_tmpFilePath,_tmpThumbnailPath,_tmpGameName,_tmpDurationSeconds,_tmpCreatedAt,_tmpAchievementId,_tmpAchievementTitle,_tmpAchievementIconUrl);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object getClipCount(@NonNull final Continuation<? super Integer> $completion) {
    // COUNT(*) produces one row even for an empty table, where the value is 0.
    final String _sql = "SELECT COUNT(*) FROM clips";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // Narrows the long count to int for the Integer result.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object deleteClipById(final long id, @NonNull final Continuation<? super Unit> $completion) {
    // Removes a row by id without needing an entity, in the same writable, transactional mode as
    // deleteClip.
    final String _sql = "DELETE FROM clips WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the DELETE; the changed-row count is not read, so an unknown id
        // passes silently.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are registered because every column maps straight to a long, int or
    // String.
    return Collections.emptyList();
  }
}
