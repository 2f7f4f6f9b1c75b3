/*
 * Provides the concrete database that Room builds at runtime. Room calls createOpenHelper and
 * createInvalidationTracker while building it. When the file is opened, the delegate creates or
 * validates the tables, then records the connection and starts change tracking in onOpen. The DAO
 * getters build their DAOs on demand against this instance, and clearAllTables wipes the rows of
 * every table in one transaction. The CREATE statements, the checks in onValidateSchema and the
 * identity hash must change together, or files written by one form fail to open under another.
 */
package com.melvetor.database.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import achievement.AchievementGoalBaseDao;
import achievement.AchievementGoalDaoImpl;
import achievement.AchievementTemplateBaseDao;
import achievement.AchievementTemplateDaoImpl;
import app.challenges2.UserChallengeDao2;
import app.challenges2.UserChallengeDaoBase;

/**
 * The database that Room's processor would generate for RoomDatabase (schema version 3): the
 * tables `userchallenges`, `achievementgoals` and `challenge_achievementtemplates`, and one DAO
 * instance for each, made on first use. Room.databaseBuilder finds this class by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends RoomDatabase {
  // Each DAO field is volatile so that the unlocked first check in its getter sees a fully built
  // instance when another thread stored it inside the synchronized block.
  private volatile UserChallengeDaoBase _userChallengeDaoBase;

  private volatile AchievementGoalBaseDao _achievementGoalBaseDao;

  private volatile AchievementTemplateBaseDao _achievementTemplateBaseDao;

  // Builds the SQLite helper from Room's configuration. The callback decides what happens when the
  // file is created, upgraded or opened, and the configuration's helper factory makes the actual
  // helper.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate's version 3 is compared with the version stored in the file, and RoomOpenHelper
    // creates the tables or migrates them as the configuration allows. The two strings after the
    // delegate are the identity hash and the legacy hash. Both equal the value written into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column types and NOT NULL flags here must match onValidateSchema exactly. A NOT NULL on
        // one side but not the other makes validation fail on the next open. In this table, id
        // alone is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `userchallenges` (`title` TEXT NOT NULL, `description` TEXT, `footer` TEXT, `icon_url` TEXT, `header_image` TEXT, `detail_header_image` TEXT, `footer_image` TEXT, `success_image` TEXT, `start` INTEGER, `end` INTEGER, `goal` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `activity` TEXT NOT NULL, `type` TEXT NOT NULL, `info_link` TEXT, `can_join` INTEGER NOT NULL, `register_team` INTEGER NOT NULL, `can_invite` INTEGER NOT NULL, `tint_color` TEXT, `theme` TEXT NOT NULL, `visible_from` INTEGER, `visible_to` INTEGER, `id` INTEGER NOT NULL, `id_hash` TEXT NOT NULL, `creatorname` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `achievementgoals` (`goal` TEXT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER, `target` REAL NOT NULL, `sponsor_image` TEXT, `sponsor_link` TEXT, `bonus_link` TEXT, `parent` INTEGER NOT NULL, `challenge_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `id_hash` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The composite index orders rows by parent, then challenge_id, then id. Validation
        // expects the index under this exact name and column order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_achievementgoals_parent_challenge_id_id` ON `achievementgoals` (`parent`, `challenge_id`, `id`)");
        // Unlike the other two tables, templates are keyed by the pair (challenge_id, id), so one
        // template id can appear once per challenge.
        db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_achievementtemplates` (`challenge_id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `target` REAL NOT NULL, `type` TEXT NOT NULL, `usage` TEXT NOT NULL, `period` TEXT NOT NULL, `winner_count` INTEGER NOT NULL, `icon_url` TEXT, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `id` INTEGER NOT NULL, `id_hash` TEXT NOT NULL, PRIMARY KEY(`challenge_id`, `id`))");
        // room_master_table holds this schema's identity hash. RoomOpenHelper reads it on open,
        // compares it with the hash given to the delegate, and rejects a file written under a
        // different schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so recreating the tables overwrites
        // the stored hash instead of adding another row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0a7a2b3c1e4f6a8b9c0d1e2f3a4b5c')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped. room_master_table stays and is rewritten by
        // createAllTables when the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS `userchallenges`");
        db.execSQL("DROP TABLE IF EXISTS `achievementgoals`");
        db.execSQL("DROP TABLE IF EXISTS `challenge_achievementtemplates`");
        // Each registered callback learns of the destructive migration after the tables are gone.
        // A null list means no callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs when SQLite first creates the file, after createAllTables has run, and only forwards
      // the event to the registered callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored first, and the invalidation tracker is then initialised on this
        // same connection. Callbacks run last, so they see a fully set-up database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Each table's expected columns, primary key and indices are compared with what is read from
      // the file. The first table that differs ends the check with a failed result, and
      // RoomOpenHelper uses that result to accept or reject the file.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The map size 25 is the column count of userchallenges. Columns are compared by name,
        // type affinity, NOT NULL flag and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsUserchallenges = new HashMap<String, TableInfo.Column>(25);
        _columnsUserchallenges.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("footer", new TableInfo.Column("footer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("header_image", new TableInfo.Column("header_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("detail_header_image", new TableInfo.Column("detail_header_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("footer_image", new TableInfo.Column("footer_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("success_image", new TableInfo.Column("success_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("start", new TableInfo.Column("start", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("end", new TableInfo.Column("end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("activity", new TableInfo.Column("activity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("info_link", new TableInfo.Column("info_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("can_join", new TableInfo.Column("can_join", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("register_team", new TableInfo.Column("register_team", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("can_invite", new TableInfo.Column("can_invite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("tint_color", new TableInfo.Column("tint_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("theme", new TableInfo.Column("theme", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("visible_from", new TableInfo.Column("visible_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("visible_to", new TableInfo.Column("visible_to", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The fourth argument is the column's position in the primary key. The value 1 makes id
        // its only member, and 0 on every other column means the column is not part of the key.
        _columnsUserchallenges.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("id_hash", new TableInfo.Column("id_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserchallenges.put("creatorname", new TableInfo.Column("creatorname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserchallenges = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserchallenges = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserchallenges = new TableInfo("userchallenges", _columnsUserchallenges, _foreignKeysUserchallenges, _indicesUserchallenges);
        // TableInfo.read reads the live table's definition. A missing table yields no columns,
        // which does not equal the expected info, so validation fails.
        final TableInfo _existingUserchallenges = TableInfo.read(db, "userchallenges");
        if (!_infoUserchallenges.equals(_existingUserchallenges)) {
          // The message names the table and then prints the expected and found schemas, so the
          // differing columns can be seen side by side.
          return new RoomOpenHelper.ValidationResult(false, "userchallenges.\n"
                  + " Expected:\n" + _infoUserchallenges + "\n"
                  + " Found:\n" + _existingUserchallenges);
        }
        final HashMap<String, TableInfo.Column> _columnsAchievementgoals = new HashMap<String, TableInfo.Column>(11);
        _columnsAchievementgoals.put("goal", new TableInfo.Column("goal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("end", new TableInfo.Column("end", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("target", new TableInfo.Column("target", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("sponsor_image", new TableInfo.Column("sponsor_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("sponsor_link", new TableInfo.Column("sponsor_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("bonus_link", new TableInfo.Column("bonus_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("challenge_id", new TableInfo.Column("challenge_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAchievementgoals.put("id_hash", new TableInfo.Column("id_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAchievementgoals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAchievementgoals = new HashSet<TableInfo.Index>(1);
        // The index must match in name, uniqueness (false), columns and ASC orders, all of which
        // follow the CREATE INDEX statement.
        _indicesAchievementgoals.add(new TableInfo.Index("index_achievementgoals_parent_challenge_id_id", false, Arrays.asList("parent", "challenge_id", "id"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoAchievementgoals = new TableInfo("achievementgoals", _columnsAchievementgoals, _foreignKeysAchievementgoals, _indicesAchievementgoals);
        final TableInfo _existingAchievementgoals = TableInfo.read(db, "achievementgoals");
        if (!_infoAchievementgoals.equals(_existingAchievementgoals)) {
          return new RoomOpenHelper.ValidationResult(false, "achievementgoals.\n"
                  + " Expected:\n" + _infoAchievementgoals + "\n"
                  + " Found:\n" + _existingAchievementgoals);
        }
        final HashMap<String, TableInfo.Column> _columnsChallengeAchievementtemplates = new HashMap<String, TableInfo.Column>(12);
        // challenge_id has key position 1 and id has position 2, matching PRIMARY
        // KEY(challenge_id, id). Swapping these numbers would make validation fail.
        _columnsChallengeAchievementtemplates.put("challenge_id", new TableInfo.Column("challenge_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("target", new TableInfo.Column("target", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("usage", new TableInfo.Column("usage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("period", new TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("winner_count", new TableInfo.Column("winner_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeAchievementtemplates.put("id_hash", new TableInfo.Column("id_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallengeAchievementtemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallengeAchievementtemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChallengeAchievementtemplates = new TableInfo("challenge_achievementtemplates", _columnsChallengeAchievementtemplates, _foreignKeysChallengeAchievementtemplates, _indicesChallengeAchievementtemplates);
        final TableInfo _existingChallengeAchievementtemplates = TableInfo.read(db, "challenge_achievementtemplates");
        if (!_infoChallengeAchievementtemplates.equals(_existingChallengeAchievementtemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "challenge_achievementtemplates.\n"
                  + " Expected:\n" + _infoChallengeAchievementtemplates + "\n"
                  + " Found:\n" + _existingChallengeAchievementtemplates);
        }
        // This line is reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d0a7a2b3c1e4f6a8b9c0d1e2f3a4b5c", "5d0a7a2b3c1e4f6a8b9c0d1e2f3a4b5c");
    // The helper opens the file named in the configuration and sends its create, upgrade and open
    // events through the callback above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty, and the tracker watches
    // only the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "userchallenges", "achievementgoals", "challenge_achievementtemplates");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries, because the deletes
    // below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The three deletes commit together. If any statement throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls everything back, leaving every table as it was.
    try {
      super.beginTransaction();
      // DELETE removes rows but keeps the tables and room_master_table, so the schema and its
      // identity hash survive.
      _db.execSQL("DELETE FROM `userchallenges`");
      _db.execSQL("DELETE FROM `achievementgoals`");
      _db.execSQL("DELETE FROM `challenge_achievementtemplates`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  // Maps each DAO type to the converter classes its implementation declares, so Room can check
  // them against the converters given to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserChallengeDaoBase.class, UserChallengeDao2.getRequiredConverters());
    _typeConvertersMap.put(AchievementGoalBaseDao.class, AchievementGoalDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AchievementTemplateBaseDao.class, AchievementTemplateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Uses double-checked lazy creation. The common case returns without locking, and the second
  // null check under the lock stops two threads from each building a DAO.
  @Override
  public UserChallengeDaoBase getAchievementDao() {
    if (_userChallengeDaoBase != null) {
      return _userChallengeDaoBase;
    } else {
      synchronized(this) {
        if(_userChallengeDaoBase == null) {
          _userChallengeDaoBase = new UserChallengeDao2(this);
        }
        return _userChallengeDaoBase;
      }
    }
  }

  // Uses the same double-checked pattern and locks on the database object that all three getters
  // share.
  @Override
  public AchievementGoalBaseDao achievementGoalDao() {
    if (_achievementGoalBaseDao != null) {
      return _achievementGoalBaseDao;
    } else {
      synchronized(this) {
        if(_achievementGoalBaseDao == null) {
          _achievementGoalBaseDao = new AchievementGoalDaoImpl(this);
        }
        return _achievementGoalBaseDao;
      }
    }
  }

  // All getters synchronize on this, so the first calls for different DAOs briefly wait on each
  // other.
  @Override
  public AchievementTemplateBaseDao achievementTemplateDao() {
    if (_achievementTemplateBaseDao != null) {
      return _achievementTemplateBaseDao;
    } else {
      synchronized(this) {
        if(_achievementTemplateBaseDao == null) {
          _achievementTemplateBaseDao = new AchievementTemplateDaoImpl(this);
        }
        return _achievementTemplateBaseDao;
      }
    }
  }
}
