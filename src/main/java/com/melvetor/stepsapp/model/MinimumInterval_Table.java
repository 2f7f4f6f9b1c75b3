/*
 * Maps MinimumInterval objects to the `MinimumInterval` SQLite table through DBFlow's
 * ModelAdapter. It supplies the column properties, the table's create, insert, update and delete
 * SQL, and binders that copy model fields into statement slots or ContentValues and read them back
 * from a cursor. The table has thirteen columns keyed by `timestamp` alone, so delete, update,
 * exists and the primary clause all find a row by that one field. The column order is the same in
 * ALL_COLUMN_PROPERTIES, the insert SQL, the update SQL and both statement binders, so a column
 * added or moved must be changed in all of them together.
 */
package com.melvetor.stepsapp.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import db.property.Property;

public final class MinimumInterval_Table extends ModelAdapter<MinimumInterval> {
  /**
   * Each Property names one column for building typed query conditions, as timestamp.equalTo(...)
   * does in getPrimaryConditionClause; its generic type matches the model field that is read and
   * written below.
   */
  public static final Property<Long> timestamp = new Property<Long>(MinimumInterval.class, "timestamp");

  public static final Property<Long> updatedTimestamp = new Property<Long>(MinimumInterval.class, "updatedTimestamp");

  public static final Property<Long> syncedTimestamp = new Property<Long>(MinimumInterval.class, "syncedTimestamp");

  public static final Property<Integer> steps = new Property<Integer>(MinimumInterval.class, "steps");

  public static final Property<Long> activeMinutes = new Property<Long>(MinimumInterval.class, "activeMinutes");

  public static final Property<Float> calories = new Property<Float>(MinimumInterval.class, "calories");

  public static final Property<Float> distance = new Property<Float>(MinimumInterval.class, "distance");

  public static final Property<Integer> hour = new Property<Integer>(MinimumInterval.class, "hour");

  public static final Property<Integer> dayWeek = new Property<Integer>(MinimumInterval.class, "dayWeek");

  public static final Property<Integer> dayMonth = new Property<Integer>(MinimumInterval.class, "dayMonth");

  public static final Property<Integer> month = new Property<Integer>(MinimumInterval.class, "month");

  public static final Property<Integer> year = new Property<Integer>(MinimumInterval.class, "year");

  public static final Property<Long> totalStepsSinceReboot = new Property<Long>(MinimumInterval.class, "totalStepsSinceReboot");

  /**
   * Listed in table column order; getAllColumnProperties returns this same shared array, so
   * writing into it would change what every later caller sees.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{timestamp,updatedTimestamp,syncedTimestamp,steps,activeMinutes,calories,distance,hour,dayWeek,dayMonth,month,year,totalStepsSinceReboot};

  public MinimumInterval_Table(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Class<MinimumInterval> getModelClass() {
    return MinimumInterval.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "steps" and "`steps`" both reach the same
    // case; any name that is not a column of this table ends in the IllegalArgumentException
    // below.
    final String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`timestamp`": {
        return timestamp;
      }
      case "`updatedTimestamp`": {
        return updatedTimestamp;
      }
      case "`syncedTimestamp`": {
        return syncedTimestamp;
      }
      case "`steps`": {
        return steps;
      }
      case "`activeMinutes`": {
        return activeMinutes;
      }
      case "`calories`": {
        return calories;
      }
      case "`distance`": {
        return distance;
      }
      case "`hour`": {
        return hour;
      }
      case "`dayWeek`": {
        return dayWeek;
      }
      case "`dayMonth`": {
        return dayMonth;
      }
      case "`month`": {
        return month;
      }
      case "`year`": {
        return year;
      }
      case "`totalStepsSinceReboot`": {
        return totalStepsSinceReboot;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MinimumInterval model) {
    // Fills the single placeholder of getDeleteStatementQuery, which is the primary key.
    statement.bindLong(1, model.timestamp);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MinimumInterval model,
      int start) {
    // start shifts every index so these thirteen values can follow other bound parameters; with
    // start 0, timestamp goes to slot 1 and totalStepsSinceReboot to slot 13, in the column order
    // of getCompiledStatementQuery.
    statement.bindLong(1 + start, model.timestamp);
    statement.bindLong(2 + start, model.updatedTimestamp);
    statement.bindLong(3 + start, model.syncedTimestamp);
    statement.bindLong(4 + start, model.steps);
    statement.bindLong(5 + start, model.activeMinutes);
    // The float fields are bound as doubles for the REAL columns; bindLong likewise takes the int
    // fields widened to long.
    statement.bindDouble(6 + start, model.calories);
    statement.bindDouble(7 + start, model.distance);
    statement.bindLong(8 + start, model.hour);
    statement.bindLong(9 + start, model.dayWeek);
    statement.bindLong(10 + start, model.dayMonth);
    statement.bindLong(11 + start, model.month);
    statement.bindLong(12 + start, model.year);
    statement.bindLong(13 + start, model.totalStepsSinceReboot);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MinimumInterval model) {
    // Keys carry the same backtick quoting that the SQL strings use.
    values.put("`timestamp`", model.timestamp);
    values.put("`updatedTimestamp`", model.updatedTimestamp);
    values.put("`syncedTimestamp`", model.syncedTimestamp);
    values.put("`steps`", model.steps);
    values.put("`activeMinutes`", model.activeMinutes);
    values.put("`calories`", model.calories);
    values.put("`distance`", model.distance);
    values.put("`hour`", model.hour);
    values.put("`dayWeek`", model.dayWeek);
    values.put("`dayMonth`", model.dayMonth);
    values.put("`month`", model.month);
    values.put("`year`", model.year);
    values.put("`totalStepsSinceReboot`", model.totalStepsSinceReboot);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MinimumInterval model) {
    // Slots 1 to 13 fill the SET list in column order, so timestamp is written back with its
    // current value.
    statement.bindLong(1, model.timestamp);
    statement.bindLong(2, model.updatedTimestamp);
    statement.bindLong(3, model.syncedTimestamp);
    statement.bindLong(4, model.steps);
    statement.bindLong(5, model.activeMinutes);
    statement.bindDouble(6, model.calories);
    statement.bindDouble(7, model.distance);
    statement.bindLong(8, model.hour);
    statement.bindLong(9, model.dayWeek);
    statement.bindLong(10, model.dayMonth);
    statement.bindLong(11, model.month);
    statement.bindLong(12, model.year);
    statement.bindLong(13, model.totalStepsSinceReboot);
    // Slot 14 is the WHERE `timestamp`=? key, so the update hits the row whose key equals the
    // model's current timestamp.
    statement.bindLong(14, model.timestamp);
  }

  @Override
  public final boolean exists(MinimumInterval model, DatabaseWrapper wrapper) {
    // Counts the rows that match the primary key clause, so the result is true when a row with
    // this timestamp is stored.
    return SQLite.selectCountOf().from(MinimumInterval.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MinimumInterval model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only timestamp forms the key, matching PRIMARY KEY(`timestamp`) in the creation query.
    clause.and(timestamp.equalTo(model.timestamp));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MinimumInterval model) {
    // Columns are looked up by name, so the cursor's column order does not matter; the OrDefault
    // getters return a default instead of failing when a column is absent from the cursor or holds
    // null, as in a select of only some columns.
    model.timestamp = cursor.getLongOrDefault("timestamp");
    model.updatedTimestamp = cursor.getLongOrDefault("updatedTimestamp");
    model.syncedTimestamp = cursor.getLongOrDefault("syncedTimestamp");
    model.steps = cursor.getIntOrDefault("steps");
    model.activeMinutes = cursor.getLongOrDefault("activeMinutes");
    model.calories = cursor.getFloatOrDefault("calories");
    model.distance = cursor.getFloatOrDefault("distance");
    model.hour = cursor.getIntOrDefault("hour");
    model.dayWeek = cursor.getIntOrDefault("dayWeek");
    model.dayMonth = cursor.getIntOrDefault("dayMonth");
    model.month = cursor.getIntOrDefault("month");
    model.year = cursor.getIntOrDefault("year");
    model.totalStepsSinceReboot = cursor.getLongOrDefault("totalStepsSinceReboot");
  }

  @Override
  public final MinimumInterval newInstance() {
    return new MinimumInterval();
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Thirteen placeholders, in the order bindToInsertStatement fills them.
    return "INSERT INTO `MinimumInterval`(`timestamp`,`updatedTimestamp`,`syncedTimestamp`,`steps`,`activeMinutes`,`calories`,`distance`,`hour`,`dayWeek`,`dayMonth`,`month`,`year`,`totalStepsSinceReboot`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op on a database that already has the table; the key on
    // timestamp allows one row per timestamp value.
    return "CREATE TABLE IF NOT EXISTS `MinimumInterval`(`timestamp` INTEGER, `updatedTimestamp` INTEGER, `syncedTimestamp` INTEGER, `steps` INTEGER, `activeMinutes` INTEGER, `calories` REAL, `distance` REAL, `hour` INTEGER, `dayWeek` INTEGER, `dayMonth` INTEGER, `month` INTEGER, `year` INTEGER, `totalStepsSinceReboot` INTEGER, PRIMARY KEY(`timestamp`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MinimumInterval` WHERE `timestamp`=?";
  }

  @Override
  public final String getTableName() {
    // Returned already quoted, in the same form the other SQL strings use.
    return "`MinimumInterval`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Fourteen placeholders: thirteen SET values, then the key, all filled by
    // bindToUpdateStatement.
    return "UPDATE `MinimumInterval` SET `timestamp`=?,`updatedTimestamp`=?,`syncedTimestamp`=?,`steps`=?,`activeMinutes`=?,`calories`=?,`distance`=?,`hour`=?,`dayWeek`=?,`dayMonth`=?,`month`=?,`year`=?,`totalStepsSinceReboot`=? WHERE `timestamp`=?";
  }
}
