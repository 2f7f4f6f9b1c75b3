/*
 * Stores, removes and reads UserChallenge records as rows of the `userchallenges` table in a Room
 * database. The constructor builds three statement adapters: insert-or-replace, delete by id, and
 * update-or-replace by id. The insert and update adapters bind the same 25 columns in one fixed
 * order, and the update adapter binds one more value for its WHERE clause. insert and delete run
 * their adapter inside a transaction through Room's coroutine executor, while query runs any raw
 * query and turns each cursor row into a UserChallenge through readRow. A single DateConverter
 * turns dates into epoch millis on the way in and back into dates on the way out, and the creator
 * object is stored flat as a single `creatorname` column.
 */
package app.challenges2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements the suspending DAO methods of UserChallengeDaoBase in their Java form: each takes a
 * Continuation and returns Object, which is either the result or a suspension marker handed back
 * by CoroutinesRoom.execute.
 */
public final class UserChallengeDao2 extends UserChallengeDaoBase {
  /**
   * Shared by the three adapters and by every execute call, so all reads and writes from this DAO
   * go through this one database.
   */
  private final RoomDatabase database;

  /**
   * Compiled once here and reused for every insert call; the adapter reuses its prepared statement
   * across the entities of an array.
   */
  private final EntityInsertionAdapter<UserChallenge> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<UserChallenge> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<UserChallenge> updateAdapter;

  /**
   * The same converter instance serves the write binders and readRow, so dates are converted the
   * same way in both directions.
   */
  private final DateConverter dateConverter = new DateConverter();

  public UserChallengeDao2(RoomDatabase database) {
    this.database = database;
    // Binding indexes 1 to 25 must follow the column order in createQuery below: title is 1 and
    // creatorname is 25. Reordering either side without the other would write values into the
    // wrong columns.
    this.insertAdapter = new EntityInsertionAdapter<UserChallenge>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, UserChallenge entity) {
        if (entity.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDescription());
        }
        if (entity.getFooter() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFooter());
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconUrl());
        }
        if (entity.getHeaderImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHeaderImage());
        }
        if (entity.getDetailHeaderImage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDetailHeaderImage());
        }
        if (entity.getFooterImage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFooterImage());
        }
        if (entity.getSuccessImage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSuccessImage());
        }
        // Start, end and the two visibility dates are stored as epoch millis. When the converter
        // yields null, the column gets SQL NULL instead of a number.
        final Long _tmp = dateConverter.dateToMillis(entity.getStart());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToMillis(entity.getEnd());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        // goal and interval are read as primitives and bound directly, so they have no null path
        // and always write a number.
        statement.bindLong(11, entity.getGoal());
        statement.bindLong(12, entity.getInterval());
        if (entity.getActivity() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getActivity());
        }
        if (entity.getType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getType());
        }
        if (entity.getInfoLink() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getInfoLink());
        }
        // Booleans are stored as integers, true as 1 and false as 0. readRow reverses this by
        // treating any nonzero value as true.
        final int _tmp_2 = entity.isCanJoin() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        final int _tmp_3 = entity.isRegisterTeam() ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4 = entity.isCanInvite() ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        if (entity.getTintColor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getTintColor());
        }
        if (entity.getTheme() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getTheme());
        }
        final Long _tmp_5 = dateConverter.dateToMillis(entity.getVisibleFrom());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp_5);
        }
        final Long _tmp_6 = dateConverter.dateToMillis(entity.getVisibleTo());
        if (_tmp_6 == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, _tmp_6);
        }
        // The id is written as an ordinary column value next to the other fields, so an insert
        // stores whatever id the entity already carries.
        statement.bindLong(23, entity.getId());
        if (entity.getIdHash() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getIdHash());
        }
        // Only the creator's name is persisted. A null creator and a creator with a null name both
        // bind NULL to column 25, so the two cases look the same once stored.
        final ChallengeCreator _tmpCreator = entity.getCreator();
        if (_tmpCreator != null) {
          if (_tmpCreator.getName() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpCreator.getName());
          }
        } else {
          statement.bindNull(25);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint is deleted and the new row is
        // written in its place, so the insert never fails for that reason.
        return "INSERT OR REPLACE INTO `userchallenges` (`title`,`description`,`footer`,`icon_url`,`header_image`,`detail_header_image`,`footer_image`,`success_image`,`start`,`end`,`goal`,`interval`,`activity`,`type`,`info_link`,`can_join`,`register_team`,`can_invite`,`tint_color`,`theme`,`visible_from`,`visible_to`,`id`,`id_hash`,`creatorname`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Deletion binds only the id, so every other field of the passed entity is ignored; only rows
    // whose id matches are removed.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserChallenge>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, UserChallenge entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `userchallenges` WHERE `id` = ?";
      }
    };
    // Binds the same 25 values as the insert adapter at the same indexes, then adds the WHERE
    // parameter as index 26.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserChallenge>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, UserChallenge entity) {
        if (entity.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDescription());
        }
        if (entity.getFooter() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFooter());
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconUrl());
        }
        if (entity.getHeaderImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getHeaderImage());
        }
        if (entity.getDetailHeaderImage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDetailHeaderImage());
        }
        if (entity.getFooterImage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFooterImage());
        }
        if (entity.getSuccessImage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSuccessImage());
        }
        final Long _tmp = dateConverter.dateToMillis(entity.getStart());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToMillis(entity.getEnd());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        statement.bindLong(11, entity.getGoal());
        statement.bindLong(12, entity.getInterval());
        if (entity.getActivity() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getActivity());
        }
        if (entity.getType() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getType());
        }
        if (entity.getInfoLink() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getInfoLink());
        }
        final int _tmp_2 = entity.isCanJoin() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        final int _tmp_3 = entity.isRegisterTeam() ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4 = entity.isCanInvite() ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        if (entity.getTintColor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getTintColor());
        }
        if (entity.getTheme() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getTheme());
        }
        final Long _tmp_5 = dateConverter.dateToMillis(entity.getVisibleFrom());
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp_5);
        }
        final Long _tmp_6 = dateConverter.dateToMillis(entity.getVisibleTo());
        if (_tmp_6 == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, _tmp_6);
        }
        statement.bindLong(23, entity.getId());
        if (entity.getIdHash() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getIdHash());
        }
        final ChallengeCreator _tmpCreator = entity.getCreator();
        if (_tmpCreator != null) {
          if (_tmpCreator.getName() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpCreator.getName());
          }
        } else {
          statement.bindNull(25);
        }
        // The id is bound twice: index 23 sets the id column, and index 26 selects the row by the
        // entity's id. Because both come from getId, the update never moves a row to a different
        // id.
        statement.bindLong(26, entity.getId());
      }

      @Override
      public String createQuery() {
        // A row with no matching id is left alone and nothing is inserted. OR REPLACE resolves a
        // uniqueness conflict caused by the new values by removing the conflicting row.
        return "UPDATE OR REPLACE `userchallenges` SET `title` = ?,`description` = ?,`footer` = ?,`icon_url` = ?,`header_image` = ?,`detail_header_image` = ?,`footer_image` = ?,`success_image` = ?,`start` = ?,`end` = ?,`goal` = ?,`interval` = ?,`activity` = ?,`type` = ?,`info_link` = ?,`can_join` = ?,`register_team` = ?,`can_invite` = ?,`tint_color` = ?,`theme` = ?,`visible_from` = ?,`visible_to` = ?,`id` = ?,`id_hash` = ?,`creatorname` = ? WHERE `id` = ?";
      }
    };
  }

  /**
   * Suspends the caller while the whole array is written. The true flag makes Room run the
   * callable on its transaction executor.
   */
  @Override
  public Object insert(UserChallenge[] userChallenges,
                       Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the array all-or-nothing: if any insert throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back the rows already
        // written. An empty array commits an empty transaction.
        database.beginTransaction();
        try {
          insertAdapter.insert(userChallenges);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes the given entities by id inside one transaction, with the same all-or-nothing rule as
   * insert.
   */
  @Override
  public Object delete(UserChallenge[] userChallenges,
                       Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handleMultiple runs the delete for each entity and returns the number of rows
          // affected. That count is dropped here, so ids that match no row pass silently.
          deleteAdapter.handleMultiple(userChallenges);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Runs a raw query supplied by the base class, outside any transaction (the false flag). The
   * rows may come from any projection, because readRow looks columns up by name.
   */
  @Override
  protected Object query(final SupportSQLiteQuery sQLiteQuery,
      Continuation<? super List<? extends UserChallenge>> continuation) {
    // Passed both to execute and to DBUtil.query, so cancelling the coroutine can stop a query
    // that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<? extends UserChallenge>>() {
      @Override
      public List<? extends UserChallenge> call() throws Exception {
        // The false argument asks DBUtil not to copy the cursor into memory first; rows are read
        // straight from the database cursor.
        final Cursor _cursor = DBUtil.query(database, sQLiteQuery, false, _cancellationSignal);
        try {
          // The capacity comes from the row count, so the list does not grow while it is filled. A
          // query with no rows returns an empty list, never null.
          final List<UserChallenge> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserChallenge _item = readRow(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The finally block closes the cursor even when readRow or cancellation throws, so the
          // cursor is never left open.
          _cursor.close();
        }
      }
    }, continuation);
  }

  /**
   * Builds one UserChallenge from the cursor's current row and leaves the cursor where it is; the
   * caller moves it. A column missing from the projection gets a default: null for strings and
   * dates, 0 for integers, false for booleans.
   */
  private UserChallenge readRow(final Cursor _cursor) {
    final UserChallenge _result;
    // Columns are looked up by name again for each row, and getColumnIndex returns -1 when the
    // query did not select that column.
    final int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
    final int _cursorIndexOfDescription = _cursor.getColumnIndex("description");
    final int _cursorIndexOfFooter = _cursor.getColumnIndex("footer");
    final int _cursorIndexOfIconUrl = _cursor.getColumnIndex("icon_url");
    final int _cursorIndexOfHeaderImage = _cursor.getColumnIndex("header_image");
    final int _cursorIndexOfDetailHeaderImage = _cursor.getColumnIndex("detail_header_image");
    final int _cursorIndexOfFooterImage = _cursor.getColumnIndex("footer_image");
    final int _cursorIndexOfSuccessImage = _cursor.getColumnIndex("success_image");
    final int _cursorIndexOfStart = _cursor.getColumnIndex("start");
    final int _cursorIndexOfEnd = _cursor.getColumnIndex("end");
    final int _cursorIndexOfGoal = _cursor.getColumnIndex("goal");
    final int _cursorIndexOfInterval = _cursor.getColumnIndex("interval");
    final int _cursorIndexOfActivity = _cursor.getColumnIndex("activity");
    final int _cursorIndexOfType = _cursor.getColumnIndex("type");
    final int _cursorIndexOfInfoLink = _cursor.getColumnIndex("info_link");
    final int _cursorIndexOfCanJoin = _cursor.getColumnIndex("can_join");
    final int _cursorIndexOfRegisterTeam = _cursor.getColumnIndex("register_team");
    final int _cursorIndexOfCanInvite = _cursor.getColumnIndex("can_invite");
    final int _cursorIndexOfTintColor = _cursor.getColumnIndex("tint_color");
    final int _cursorIndexOfTheme = _cursor.getColumnIndex("theme");
    final int _cursorIndexOfVisibleFrom = _cursor.getColumnIndex("visible_from");
    final int _cursorIndexOfVisibleTo = _cursor.getColumnIndex("visible_to");
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfIdHash = _cursor.getColumnIndex("id_hash");
    final int _cursorIndexOfCreatorName = _cursor.getColumnIndex("creatorname");
    final String _tmpTitle;
    // For strings, a missing column and a SQL NULL value both give null, so the two cases cannot
    // be told apart afterwards.
    if (_cursorIndexOfTitle == -1 || _cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1 || _cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpFooter;
    if (_cursorIndexOfFooter == -1 || _cursor.isNull(_cursorIndexOfFooter)) {
      _tmpFooter = null;
    } else {
      _tmpFooter = _cursor.getString(_cursorIndexOfFooter);
    }
    final String _tmpIconUrl;
    if (_cursorIndexOfIconUrl == -1 || _cursor.isNull(_cursorIndexOfIconUrl)) {
      _tmpIconUrl = null;
    } else {
      _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
    }
    final String _tmpHeaderImage;
    if (_cursorIndexOfHeaderImage == -1 || _cursor.isNull(_cursorIndexOfHeaderImage)) {
      _tmpHeaderImage = null;
    } else {
      _tmpHeaderImage = _cursor.getString(_cursorIndexOfHeaderImage);
    }
    final String _tmpDetailHeaderImage;
    if (_cursorIndexOfDetailHeaderImage == -1 || _cursor.isNull(_cursorIndexOfDetailHeaderImage)) {
      _tmpDetailHeaderImage = null;
    } else {
      _tmpDetailHeaderImage = _cursor.getString(_cursorIndexOfDetailHeaderImage);
    }
    final String _tmpFooterImage;
    if (_cursorIndexOfFooterImage == -1 || _cursor.isNull(_cursorIndexOfFooterImage)) {
      _tmpFooterImage = null;
    } else {
      _tmpFooterImage = _cursor.getString(_cursorIndexOfFooterImage);
    }
    final String _tmpSuccessImage;
    if (_cursorIndexOfSuccessImage == -1 || _cursor.isNull(_cursorIndexOfSuccessImage)) {
      _tmpSuccessImage = null;
    } else {
      _tmpSuccessImage = _cursor.getString(_cursorIndexOfSuccessImage);
    }
    final Date _tmpStart;
    // A missing date column gives null without calling the converter. A present column holding
    // NULL passes null to millisToDate, so what comes out for that case depends on the converter.
    if (_cursorIndexOfStart == -1) {
      _tmpStart = null;
    } else {
      final Long _tmp;
      if (_cursor.isNull(_cursorIndexOfStart)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getLong(_cursorIndexOfStart);
      }
      _tmpStart = dateConverter.millisToDate(_tmp);
    }
    final Date _tmpEnd;
    if (_cursorIndexOfEnd == -1) {
      _tmpEnd = null;
    } else {
      final Long _tmp_1;
      if (_cursor.isNull(_cursorIndexOfEnd)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getLong(_cursorIndexOfEnd);
      }
      _tmpEnd = dateConverter.millisToDate(_tmp_1);
    }
    final int _tmpGoal;
    // There is no isNull check here, so a NULL goal is read through getInt; a missing column gives
    // 0.
    if (_cursorIndexOfGoal == -1) {
      _tmpGoal = 0;
    } else {
      _tmpGoal = _cursor.getInt(_cursorIndexOfGoal);
    }
    final int _tmpInterval;
    if (_cursorIndexOfInterval == -1) {
      _tmpInterval = 0;
    } else {
      _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
    }
    final String _tmpActivity;
    if (_cursorIndexOfActivity == -1 || _cursor.isNull(_cursorIndexOfActivity)) {
      _tmpActivity = null;
    } else {
      _tmpActivity = _cursor.getString(_cursorIndexOfActivity);
    }
    final String _tmpType;
    if (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType)) {
      _tmpType = null;
    } else {
      _tmpType = _cursor.getString(_cursorIndexOfType);
    }
    final String _tmpInfoLink;
    if (_cursorIndexOfInfoLink == -1 || _cursor.isNull(_cursorIndexOfInfoLink)) {
      _tmpInfoLink = null;
    } else {
      _tmpInfoLink = _cursor.getString(_cursorIndexOfInfoLink);
    }
    final boolean _tmpCanJoin;
    // The stored integer becomes a boolean by comparing it with zero. For example, a stored 1
    // reads as true and a stored 0 reads as false, which undoes the 0/1 mapping used by the
    // binders.
    if (_cursorIndexOfCanJoin == -1) {
      _tmpCanJoin = false;
    } else {
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfCanJoin);
      _tmpCanJoin = _tmp_2 != 0;
    }
    final boolean _tmpRegisterTeam;
    if (_cursorIndexOfRegisterTeam == -1) {
      _tmpRegisterTeam = false;
    } else {
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfRegisterTeam);
      _tmpRegisterTeam = _tmp_3 != 0;
    }
    final boolean _tmpCanInvite;
    if (_cursorIndexOfCanInvite == -1) {
      _tmpCanInvite = false;
    } else {
      final int _tmp_4;
      _tmp_4 = _cursor.getInt(_cursorIndexOfCanInvite);
      _tmpCanInvite = _tmp_4 != 0;
    }
    final String _tmpTintColor;
    if (_cursorIndexOfTintColor == -1 || _cursor.isNull(_cursorIndexOfTintColor)) {
      _tmpTintColor = null;
    } else {
      _tmpTintColor = _cursor.getString(_cursorIndexOfTintColor);
    }
    final String _tmpTheme;
    if (_cursorIndexOfTheme == -1 || _cursor.isNull(_cursorIndexOfTheme)) {
      _tmpTheme = null;
    } else {
      _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
    }
    final Date _tmpVisibleFrom;
    if (_cursorIndexOfVisibleFrom == -1) {
      _tmpVisibleFrom = null;
    } else {
      final Long _tmp_5;
      if (_cursor.isNull(_cursorIndexOfVisibleFrom)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = _cursor.getLong(_cursorIndexOfVisibleFrom);
      }
      _tmpVisibleFrom = dateConverter.millisToDate(_tmp_5);
    }
    final Date _tmpVisibleTo;
    if (_cursorIndexOfVisibleTo == -1) {
      _tmpVisibleTo = null;
    } else {
      final Long _tmp_6;
      if (_cursor.isNull(_cursorIndexOfVisibleTo)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = _cursor.getLong(_cursorIndexOfVisibleTo);
      }
      _tmpVisibleTo = dateConverter.millisToDate(_tmp_6);
    }
    // The id is read as an int, the same width as the getId value the binders use; a missing id
    // column gives 0.
    final int _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = 0;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    final String _tmpIdHash;
    if (_cursorIndexOfIdHash == -1 || _cursor.isNull(_cursorIndexOfIdHash)) {
      _tmpIdHash = null;
    } else {
      _tmpIdHash = _cursor.getString(_cursorIndexOfIdHash);
    }
    // A creator object is made only when creatorname is present and not NULL, so a stored creator
    // with a null name reads back as a null creator. The inner check repeats the outer one, so
    // _tmpName is always the column's string here.
    final ChallengeCreator _tmpCreator;
    if (_cursorIndexOfCreatorName == -1 || _cursor.isNull(_cursorIndexOfCreatorName)) {
      _tmpCreator = null;
    } else {
      final String _tmpName;
      if (_cursorIndexOfCreatorName == -1 || _cursor.isNull(_cursorIndexOfCreatorName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfCreatorName);
      }
      _tmpCreator = new ChallengeCreator(_tmpName);
    }
    // The constructor takes its arguments in a different order from the table's columns: id and
    // idHash come first, and the creator sits between canInvite and tintColor. Matching each
    // argument to its variable by name matters more here than position.
    _result = new UserChallenge(_tmpId,_tmpIdHash,_tmpTitle,_tmpDescription,_tmpFooter,_tmpIconUrl,_tmpHeaderImage,_tmpDetailHeaderImage,_tmpFooterImage,_tmpSuccessImage,_tmpStart,_tmpEnd,_tmpGoal,_tmpInterval,_tmpActivity,_tmpType,_tmpInfoLink,_tmpCanJoin,_tmpRegisterTeam,_tmpCanInvite,_tmpCreator,_tmpTintColor,_tmpTheme,_tmpVisibleFrom,_tmpVisibleTo);
    return _result;
  }

  /**
   * Returns an immutable empty list, so any caller asking this DAO for converter classes gets
   * none, even though dateConverter is used directly above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
