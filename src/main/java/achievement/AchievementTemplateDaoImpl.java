/*
 * Maps AchievementTemplateEntity objects to and from rows of the challenge_achievementtemplates
 * table through Room's SQLite support layer. The constructor builds three statement adapters over
 * one shared RoomDatabase. insert and delete hand arrays of entities to those adapters inside a
 * transaction, while findTemplates and the raw query method read rows back through a cursor and
 * rebuild entities. Every public operation returns through CoroutinesRoom.execute, so it suspends
 * on the given Continuation instead of blocking the caller. Rows are located by the pair
 * challenge_id and id, which the delete and update statements use as their WHERE clause.
 */
package achievement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

/**
 * Implements the overridden query, findTemplates, insert and delete operations against one
 * RoomDatabase.
 */
@SuppressWarnings("unchecked")
public final class AchievementTemplateDaoImpl extends AchievementTemplateBaseDao {
  /**
   * Database handle passed to every adapter and every query, so the transactions opened in insert
   * and delete cover the writes those adapters make.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and its binding logic, used by insert.
   */
  private final EntityInsertionAdapter<AchievementTemplateEntity> __insertionAdapterOfAchievementTemplateEntity;

  /**
   * Deletes the row whose challenge_id and id match the entity, used by delete.
   */
  private final EntityDeletionOrUpdateAdapter<AchievementTemplateEntity> __deletionAdapterOfAchievementTemplateEntity;

  /**
   * Rewrites all twelve columns of the row located by the entity's challenge_id and id values.
   */
  private final EntityDeletionOrUpdateAdapter<AchievementTemplateEntity> __updateAdapterOfAchievementTemplateEntity;

  public AchievementTemplateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAchievementTemplateEntity = new EntityInsertionAdapter<AchievementTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes with an existing key instead of raising a
        // constraint error. Inserting two entities with challenge_id 7 and id 3 leaves one row
        // holding the second entity's values.
        return "INSERT OR REPLACE INTO `challenge_achievementtemplates` (`challenge_id`,`uuid`,`target`,`type`,`usage`,`period`,`winner_count`,`icon_url`,`title`,`description`,`id`,`id_hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementTemplateEntity value) {
        // Placeholders are 1-based and follow the column list above, but the getters do not share
        // the column names: getSortOrder fills challenge_id, getThreshold fills target, getCount
        // fills winner_count and getName fills icon_url. Null strings are bound as SQL NULL
        // explicitly because bindString rejects null.
        stmt.bindLong(1, value.getSortOrder());
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        // The float threshold is widened to double for storage, so 0.1f is stored as
        // 0.10000000149011612. The readers narrow it back with getFloat and get 0.1f again.
        stmt.bindDouble(3, value.getThreshold());
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUsage());
        }
        if (value.getPeriod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPeriod());
        }
        stmt.bindLong(7, value.getCount());
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindLong(11, value.getId());
        if (value.getIdHash() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getIdHash());
        }
      }
    };
    this.__deletionAdapterOfAchievementTemplateEntity = new EntityDeletionOrUpdateAdapter<AchievementTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the two key values are bound, so the entity's other fields are ignored. An entity
        // whose key matches no row deletes nothing and raises no error.
        return "DELETE FROM `challenge_achievementtemplates` WHERE `challenge_id` = ? AND `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementTemplateEntity value) {
        stmt.bindLong(1, value.getSortOrder());
        stmt.bindLong(2, value.getId());
      }
    };
    this.__updateAdapterOfAchievementTemplateEntity = new EntityDeletionOrUpdateAdapter<AchievementTemplateEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 12 are bound in the same order as the insert, and placeholders 13 and
        // 14 locate the existing row.
        return "UPDATE OR REPLACE `challenge_achievementtemplates` SET `challenge_id` = ?,`uuid` = ?,`target` = ?,`type` = ?,`usage` = ?,`period` = ?,`winner_count` = ?,`icon_url` = ?,`title` = ?,`description` = ?,`id` = ?,`id_hash` = ? WHERE `challenge_id` = ? AND `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementTemplateEntity value) {
        stmt.bindLong(1, value.getSortOrder());
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        stmt.bindDouble(3, value.getThreshold());
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUsage());
        }
        if (value.getPeriod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPeriod());
        }
        stmt.bindLong(7, value.getCount());
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindLong(11, value.getId());
        if (value.getIdHash() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getIdHash());
        }
        // The WHERE key comes from the same entity as the SET values, so placeholders 1 and 13
        // (and 11 and 14) always receive equal values. An entity with getSortOrder 7 and getId 3
        // updates the row with challenge_id 7 and id 3 and keeps that key.
        stmt.bindLong(13, value.getSortOrder());
        stmt.bindLong(14, value.getId());
      }
    };
  }

  /**
   * Converts the current row for query, whose SQL is supplied by the caller and may select only
   * some columns. Columns are looked up by name on every row. A column absent from the result
   * gives index -1, and its field falls back to 0, 0.0f or null instead of failing. The
   * constructor takes id and idHash first, unlike the table's column order.
   */
  private AchievementTemplateEntity __entityCursorConverter_AchievementTemplateEntity(
      final Cursor cursor) {
    final int _columnIndexOfSortOrder = cursor.getColumnIndex("challenge_id");
    final int _columnIndexOfUuid = cursor.getColumnIndex("uuid");
    final int _columnIndexOfThreshold = cursor.getColumnIndex("target");
    final int _columnIndexOfType = cursor.getColumnIndex("type");
    final int _columnIndexOfUsage = cursor.getColumnIndex("usage");
    final int _columnIndexOfPeriod = cursor.getColumnIndex("period");
    final int _columnIndexOfCount = cursor.getColumnIndex("winner_count");
    final int _columnIndexOfName = cursor.getColumnIndex("icon_url");
    final int _columnIndexOfTitle = cursor.getColumnIndex("title");
    final int _columnIndexOfDescription = cursor.getColumnIndex("description");
    final int _columnIndexOfId = cursor.getColumnIndex("id");
    final int _columnIndexOfIdHash = cursor.getColumnIndex("id_hash");
    final int _tmpSortOrder;
    // Numeric fields check only for a missing column, not for SQL NULL. String fields check both.
    if (_columnIndexOfSortOrder == -1) {
      _tmpSortOrder = 0;
    } else {
      _tmpSortOrder = cursor.getInt(_columnIndexOfSortOrder);
    }
    final java.lang.String _tmpUuid;
    if (_columnIndexOfUuid == -1 || cursor.isNull(_columnIndexOfUuid)) {
      _tmpUuid = null;
    } else {
      _tmpUuid = cursor.getString(_columnIndexOfUuid);
    }
    final float _tmpThreshold;
    if (_columnIndexOfThreshold == -1) {
      _tmpThreshold = 0.0f;
    } else {
      _tmpThreshold = cursor.getFloat(_columnIndexOfThreshold);
    }
    final java.lang.String _tmpType;
    if (_columnIndexOfType == -1 || cursor.isNull(_columnIndexOfType)) {
      _tmpType = null;
    } else {
      _tmpType = cursor.getString(_columnIndexOfType);
    }
    final java.lang.String _tmpUsage;
    if (_columnIndexOfUsage == -1 || cursor.isNull(_columnIndexOfUsage)) {
      _tmpUsage = null;
    } else {
      _tmpUsage = cursor.getString(_columnIndexOfUsage);
    }
    final java.lang.String _tmpPeriod;
    if (_columnIndexOfPeriod == -1 || cursor.isNull(_columnIndexOfPeriod)) {
      _tmpPeriod = null;
    } else {
      _tmpPeriod = cursor.getString(_columnIndexOfPeriod);
    }
    final int _tmpCount;
    if (_columnIndexOfCount == -1) {
      _tmpCount = 0;
    } else {
      _tmpCount = cursor.getInt(_columnIndexOfCount);
    }
    final java.lang.String _tmpName;
    if (_columnIndexOfName == -1 || cursor.isNull(_columnIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_columnIndexOfName);
    }
    final java.lang.String _tmpTitle;
    if (_columnIndexOfTitle == -1 || cursor.isNull(_columnIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_columnIndexOfTitle);
    }
    final java.lang.String _tmpDescription;
    if (_columnIndexOfDescription == -1 || cursor.isNull(_columnIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = cursor.getString(_columnIndexOfDescription);
    }
    final int _tmpId;
    if (_columnIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getInt(_columnIndexOfId);
    }
    final java.lang.String _tmpIdHash;
    if (_columnIndexOfIdHash == -1 || cursor.isNull(_columnIndexOfIdHash)) {
      _tmpIdHash = null;
    } else {
      _tmpIdHash = cursor.getString(_columnIndexOfIdHash);
    }
    return new AchievementTemplateEntity(_tmpId, _tmpIdHash, _tmpSortOrder, _tmpUuid, _tmpThreshold, _tmpType, _tmpUsage, _tmpPeriod, _tmpCount, _tmpName, _tmpTitle, _tmpDescription);
  }

  /**
   * Empty because every column is an int, float or String that SQLite binds directly, so this DAO
   * needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected Object query(final SupportSQLiteQuery query,
      final Continuation<? super List<? extends AchievementTemplateEntity>> continuation) {
    // The signal lets CoroutinesRoom cancel the running query when the calling coroutine is
    // cancelled. The false argument runs the read outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends AchievementTemplateEntity>>() {
      @Override
      public List<? extends AchievementTemplateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, _cancellationSignal);
        try {
          // Sized from the row count. An empty result yields an empty list, never null.
          final List<AchievementTemplateEntity> _result = new ArrayList<AchievementTemplateEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AchievementTemplateEntity _item;
            _item = __entityCursorConverter_AchievementTemplateEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when conversion throws or the query is
          // cancelled mid-read.
          _cursor.close();
        }
      }
    }, continuation);
  }

  @Override
  public Object findTemplates(final int challengeId,
      final Continuation<? super List<AchievementTemplateEntity>> continuation) {
    // Selects every column, so the getColumnIndexOrThrow lookups below succeed as long as the
    // table holds all twelve columns.
    final String _sql = "SELECT * FROM challenge_achievementtemplates WHERE challenge_id = ?";
    // Acquires a pooled statement with one argument slot. It is handed back by release in the
    // finally block once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, challengeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AchievementTemplateEntity>>() {
      @Override
      public List<AchievementTemplateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Column positions are resolved once before the loop and reused for every row. Unlike
          // the raw-query converter, a missing column throws IllegalArgumentException here instead
          // of defaulting.
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "challenge_id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
          final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "winner_count");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "id_hash");
          final List<AchievementTemplateEntity> _result = new ArrayList<AchievementTemplateEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AchievementTemplateEntity _item;
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final float _tmpThreshold;
            _tmpThreshold = _cursor.getFloat(_cursorIndexOfThreshold);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpUsage;
            if (_cursor.isNull(_cursorIndexOfUsage)) {
              _tmpUsage = null;
            } else {
              _tmpUsage = _cursor.getString(_cursorIndexOfUsage);
            }
            final String _tmpPeriod;
            if (_cursor.isNull(_cursorIndexOfPeriod)) {
              _tmpPeriod = null;
            } else {
              _tmpPeriod = _cursor.getString(_cursorIndexOfPeriod);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpIdHash;
            if (_cursor.isNull(_cursorIndexOfIdHash)) {
              _tmpIdHash = null;
            } else {
              _tmpIdHash = _cursor.getString(_cursorIndexOfIdHash);
            }
            // Uses the same constructor order as the converter: id and idHash come first, then the
            // challenge_id value as sortOrder.
            _item = new AchievementTemplateEntity(_tmpId,_tmpIdHash,_tmpSortOrder,_tmpUuid,_tmpThreshold,_tmpType,_tmpUsage,_tmpPeriod,_tmpCount,_tmpName,_tmpTitle,_tmpDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Runs on every path, including a failed or cancelled read, so the pooled statement is
          // always returned.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AchievementTemplateEntity[] achievementTemplates,
      final Continuation<? super Unit> continuation) {
    // The true argument marks this as a write, so CoroutinesRoom dispatches it on the database's
    // transaction executor. The callable also opens its own transaction so all deletions commit
    // together.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the prepared DELETE once per array element. An empty array deletes nothing but
          // still commits an empty transaction.
          __deletionAdapterOfAchievementTemplateEntity.handleMultiple(achievementTemplates);
          // Marking success before endTransaction is what commits the batch. If handleMultiple
          // throws, this line is skipped and endTransaction rolls back every deletion.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final AchievementTemplateEntity[] achievementTemplates,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs INSERT OR REPLACE for each element in array order, so when two elements share a
          // key, the later one is the row left behind. Any failure skips setTransactionSuccessful,
          // and endTransaction then rolls back the whole batch, including rows already written.
          __insertionAdapterOfAchievementTemplateEntity.insert(achievementTemplates);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
