/*
 * Stores and reads achievement-goal rows in the `achievementgoals` SQLite table through Room. The
 * constructor builds an insert-or-replace adapter, a delete-by-id adapter and an
 * update-or-replace-by-id adapter, and all three bind dates through one shared DateConverter. The
 * read paths use that same converter in reverse. Reads run through CoroutinesRoom with a
 * cancellation signal and turn each cursor row into an AchievementGoalEntity, either through a
 * lenient row converter for caller-supplied queries or through a strict inline mapping in
 * findGoals. Inserts and deletes wrap each batch in a single transaction.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import app.database.DateConverter;
import kotlin.Unit;

/**
 * Each suspend-style method takes a Kotlin Continuation and returns Object, so the result list or
 * Unit comes back through that continuation rather than as a plain return value.
 */
public final class AchievementGoalDaoImpl extends AchievementGoalBaseDao {
  /**
   * The single database handle that every adapter, query and transaction in this class runs
   * against; it is supplied by the caller.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AchievementGoalEntity> insertAdapter;

  /**
   * One converter instance is shared by the write binders and both read mappers, so start and end
   * values are encoded and decoded by the same rules.
   */
  private final DateConverter dateConverter = new DateConverter();

  private final EntityDeletionOrUpdateAdapter<AchievementGoalEntity> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<AchievementGoalEntity> updateAdapter;

  public AchievementGoalDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<AchievementGoalEntity>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means an entity whose key already exists overwrites the stored row
        // instead of failing. For example, inserting id 7 twice leaves only the second row's
        // values.
        return "INSERT OR REPLACE INTO `achievementgoals` (`goal`,`start`,`end`,`target`,`sponsor_image`,`sponsor_link`,`bonus_link`,`parent`,`challenge_id`,`id`,`id_hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementGoalEntity entity) {
        // Nullable strings are bound as SQL NULL instead of being passed to bindString, so a
        // missing value is stored as a NULL column.
        if (entity.getGoal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getGoal());
        }
        // The converter may return null for a date, and in that case the column is stored as NULL
        // instead of calling bindLong with a missing value.
        final Long _tmp = dateConverter.dateToMillis(entity.getStart());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToMillis(entity.getEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // Placeholder positions must follow the column list in createQuery. Positions 4 to 7 take
        // getProgress, getTitle, getDescription and getLabel into `target`, `sponsor_image`,
        // `sponsor_link` and `bonus_link`.
        stmt.bindDouble(4, entity.getProgress());
        if (entity.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getDescription());
        }
        if (entity.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getLabel());
        }
        // Primitive getters need no null check. getParentHash fills the `challenge_id` column in
        // position 9.
        stmt.bindLong(8, entity.getParent());
        stmt.bindLong(9, entity.getParentHash());
        stmt.bindLong(10, entity.getId());
        if (entity.getIdHash() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getIdHash());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AchievementGoalEntity>(database) {
      @Override
      public String createQuery() {
        // Only `id` is matched, so any entity carrying an existing id deletes that row whatever
        // its other fields hold.
        return "DELETE FROM `achievementgoals` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementGoalEntity entity) {
        stmt.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AchievementGoalEntity>(database) {
      @Override
      public String createQuery() {
        // Twelve placeholders: the first eleven repeat the insert binding, and the twelfth selects
        // the row by id. OR REPLACE lets the update overwrite a different row that would otherwise
        // cause a constraint conflict.
        return "UPDATE OR REPLACE `achievementgoals` SET `goal` = ?,`start` = ?,`end` = ?,`target` = ?,`sponsor_image` = ?,`sponsor_link` = ?,`bonus_link` = ?,`parent` = ?,`challenge_id` = ?,`id` = ?,`id_hash` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementGoalEntity entity) {
        if (entity.getGoal() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getGoal());
        }
        final Long _tmp = dateConverter.dateToMillis(entity.getStart());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToMillis(entity.getEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        stmt.bindDouble(4, entity.getProgress());
        if (entity.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getDescription());
        }
        if (entity.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getLabel());
        }
        stmt.bindLong(8, entity.getParent());
        stmt.bindLong(9, entity.getParentHash());
        stmt.bindLong(10, entity.getId());
        if (entity.getIdHash() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getIdHash());
        }
        // Position 12 feeds the WHERE clause. Because position 10 writes the same id, the updated
        // row keeps its key.
        stmt.bindLong(12, entity.getId());
      }
    };
  }

  /**
   * Lenient mapper for queries whose projection is unknown. getColumnIndex returns -1 for an
   * absent column, and each field then falls back to null or 0 instead of throwing. For example, a
   * query selecting only `id` and `goal` yields an entity with null dates, 0 target and 0 parent.
   */
  private AchievementGoalEntity __entityCursorConverter_appDatabaseAchievementGoalEntity(
      Cursor cursor) {
    final int _cursorIndexOfGoal = cursor.getColumnIndex("goal");
    final int _cursorIndexOfStart = cursor.getColumnIndex("start");
    final int _cursorIndexOfEnd = cursor.getColumnIndex("end");
    final int _cursorIndexOfProgress = cursor.getColumnIndex("target");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("sponsor_image");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("sponsor_link");
    final int _cursorIndexOfLabel = cursor.getColumnIndex("bonus_link");
    final int _cursorIndexOfProgressCount = cursor.getColumnIndex("parent");
    final int _cursorIndexOfVersion2 = cursor.getColumnIndex("challenge_id");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfIdHash = cursor.getColumnIndex("id_hash");
    final String _tmpGoal;
    if (_cursorIndexOfGoal == -1 || cursor.isNull(_cursorIndexOfGoal)) {
      _tmpGoal = null;
    } else {
      _tmpGoal = cursor.getString(_cursorIndexOfGoal);
    }
    final Date _tmpStart;
    final Long _tmp;
    // An absent column gives a null date without calling the converter. A present NULL column
    // passes null to millisToDate, whose result is used as is.
    if (_cursorIndexOfStart == -1) {
      _tmpStart = null;
    } else {
      if (cursor.isNull(_cursorIndexOfStart)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(_cursorIndexOfStart);
      }
      _tmpStart = dateConverter.millisToDate(_tmp);
    }
    final Date _tmpEnd;
    final Long _tmp_1;
    if (_cursorIndexOfEnd == -1) {
      _tmpEnd = null;
    } else {
      if (cursor.isNull(_cursorIndexOfEnd)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getLong(_cursorIndexOfEnd);
      }
      _tmpEnd = dateConverter.millisToDate(_tmp_1);
    }
    final float _tmpProgress;
    // Primitive fields check only whether the column is absent, not whether it is SQL NULL. A NULL
    // value is read as whatever getFloat or getInt returns for it.
    if (_cursorIndexOfProgress == -1) {
      _tmpProgress = 0f;
    } else {
      _tmpProgress = cursor.getFloat(_cursorIndexOfProgress);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1 || cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1 || cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpLabel;
    if (_cursorIndexOfLabel == -1 || cursor.isNull(_cursorIndexOfLabel)) {
      _tmpLabel = null;
    } else {
      _tmpLabel = cursor.getString(_cursorIndexOfLabel);
    }
    final int _tmpProgressCount;
    if (_cursorIndexOfProgressCount == -1) {
      _tmpProgressCount = 0;
    } else {
      _tmpProgressCount = cursor.getInt(_cursorIndexOfProgressCount);
    }
    final int _tmpVersion2;
    if (_cursorIndexOfVersion2 == -1) {
      _tmpVersion2 = 0;
    } else {
      _tmpVersion2 = cursor.getInt(_cursorIndexOfVersion2);
    }
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = cursor.getInt(_cursorIndexOfId);
    }
    final String _tmpIdHash;
    if (_cursorIndexOfIdHash == -1 || cursor.isNull(_cursorIndexOfIdHash)) {
      _tmpIdHash = null;
    } else {
      _tmpIdHash = cursor.getString(_cursorIndexOfIdHash);
    }
    // Constructor arguments follow a different order from the columns: id and id_hash come first,
    // and the `parent` and `challenge_id` values come last.
    return new AchievementGoalEntity(_tmpId,_tmpIdHash,_tmpGoal,_tmpStart,_tmpEnd,_tmpProgress,_tmpTitle,_tmpDescription,_tmpLabel,_tmpProgressCount,_tmpVersion2);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs a caller-built query outside a transaction (the false flag) and maps each row with the
   * lenient converter. The cancellation signal lets coroutine cancellation abort the read. The
   * query object is not released here, so the caller keeps ownership of it.
   */
  @Override
  protected Object query(final SupportSQLiteQuery q,
      Continuation<? super List<? extends AchievementGoalEntity>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<? extends AchievementGoalEntity>>() {
      @Override
      public List<? extends AchievementGoalEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, q, false, _cancellationSignal);
        try {
          // The list is pre-sized from the row count. An empty cursor yields an empty list, not
          // null.
          final List<AchievementGoalEntity> _result = new ArrayList<AchievementGoalEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AchievementGoalEntity _item;
            _item = __entityCursorConverter_appDatabaseAchievementGoalEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it even when a row fails to map.
          _cursor.close();
        }
      }
    }, $completion);
  }

  /**
   * Returns goals matching both `parent` and `challenge_id`. For example, findGoals(3, 12) binds 3
   * to position 1 and 12 to position 2.
   */
  @Override
  public Object findGoals(final int parent, final int challengeId,
      Continuation<? super List<AchievementGoalEntity>> $completion) {
    final String _sql = "SELECT * FROM achievementgoals WHERE parent = ? AND challenge_id = ?";
    // Acquires a pooled statement sized for two arguments. It must be released once reading
    // finishes, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parent);
    _argIndex = 2;
    _statement.bindLong(_argIndex, challengeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AchievementGoalEntity>>() {
      @Override
      public List<AchievementGoalEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, _cancellationSignal);
        try {
          // Column indexes are resolved once before the loop. getColumnIndexOrThrow fails fast if
          // SELECT * lacks any expected column, unlike the lenient converter.
          final int _cursorIndexOfGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "goal");
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sponsor_image");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "sponsor_link");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_link");
          final int _cursorIndexOfProgressCount = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
          final int _cursorIndexOfVersion2 = CursorUtil.getColumnIndexOrThrow(_cursor, "challenge_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "id_hash");
          final List<AchievementGoalEntity> _result = new ArrayList<AchievementGoalEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AchievementGoalEntity _item;
            final String _tmpGoal;
            if (_cursor.isNull(_cursorIndexOfGoal)) {
              _tmpGoal = null;
            } else {
              _tmpGoal = _cursor.getString(_cursorIndexOfGoal);
            }
            final Date _tmpStart;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfStart);
            }
            _tmpStart = dateConverter.millisToDate(_tmp);
            final Date _tmpEnd;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEnd)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfEnd);
            }
            _tmpEnd = dateConverter.millisToDate(_tmp_1);
            final float _tmpProgress;
            // The `target`, `parent`, `challenge_id` and `id` columns are read without a NULL
            // check.
            _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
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
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final int _tmpProgressCount;
            _tmpProgressCount = _cursor.getInt(_cursorIndexOfProgressCount);
            final int _tmpVersion2;
            _tmpVersion2 = _cursor.getInt(_cursorIndexOfVersion2);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpIdHash;
            if (_cursor.isNull(_cursorIndexOfIdHash)) {
              _tmpIdHash = null;
            } else {
              _tmpIdHash = _cursor.getString(_cursorIndexOfIdHash);
            }
            _item = new AchievementGoalEntity(_tmpId,_tmpIdHash,_tmpGoal,_tmpStart,_tmpEnd,_tmpProgress,_tmpTitle,_tmpDescription,_tmpLabel,_tmpProgressCount,_tmpVersion2);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released back to Room's pool. The
          // statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final AchievementGoalEntity[] entities,
      Continuation<? super Unit> $completion) {
    // The true flag marks this as a write. The explicit begin and end make the whole array one
    // unit, so if any delete throws, endTransaction runs without setTransactionSuccessful and
    // every delete in the batch is rolled back. An empty array commits an empty transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          deleteAdapter.handleMultiple(entities);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final AchievementGoalEntity[] entities,
      Continuation<? super Unit> $completion) {
    // Inserts the whole array inside one transaction with replace-on-conflict semantics. If two
    // entities in the same array share an id, the later one's values remain. A failure on any row
    // rolls the entire batch back.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(entities);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}
