/*
 * Maps DayInterval objects to the DayInterval SQLite table for DBFlow. It supplies the table's
 * SQL, binds model fields to statement parameters or ContentValues, and reads cursor rows back
 * into models. One column order runs through the creation query, the insert and update statements,
 * both bind methods and ALL_COLUMN_PROPERTIES: timestamp, updatedTimestamp, syncedTimestamp,
 * steps, activeMinutes, calories, distance, hour, dayWeek, dayMonth, month, year. Adding or moving
 * a column means changing all of them together. timestamp is the sole primary key, so lookups,
 * updates and deletes each target the row for one day start.
 */
package com.melvetor.stepsapp.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import db.property.Property;

public final class DayInterval_Table extends ModelAdapter<DayInterval> {
    
   /**
    * Column handles used in queries such as DayInterval_Table.timestamp.equalTo(offset); each name
    * must match a column in getCreationQuery.
    */
   public static final Property<Long> timestamp = new Property<Long>(DayInterval.class, "timestamp");
   
   public static final Property<Long> updatedTimestamp = new Property<Long>(DayInterval.class, "updatedTimestamp");
   
   public static final Property<Long> syncedTimestamp = new Property<Long>(DayInterval.class, "syncedTimestamp");
   
   public static final Property<Integer> steps = new Property<Integer>(DayInterval.class, "steps");
   
   public static final Property<Long> activeMinutes = new Property<Long>(DayInterval.class, "activeMinutes");
   
   public static final Property<Float> calories = new Property<Float>(DayInterval.class, "calories");
   
   public static final Property<Float> distance = new Property<Float>(DayInterval.class, "distance");
   
   public static final Property<Integer> hour = new Property<Integer>(DayInterval.class, "hour");
   
   public static final Property<Integer> dayWeek = new Property<Integer>(DayInterval.class, "dayWeek");
   
   public static final Property<Integer> dayMonth = new Property<Integer>(DayInterval.class, "dayMonth");
   
   public static final Property<Integer> month = new Property<Integer>(DayInterval.class, "month");
   
   public static final Property<Integer> year = new Property<Integer>(DayInterval.class, "year");
   
   /**
    * Returned by getAllColumnProperties and kept in the same order as the insert column list.
    */
   public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{timestamp,updatedTimestamp,syncedTimestamp,steps,activeMinutes,calories,distance,hour,dayWeek,dayMonth,month,year};
  public final IProperty[] getAllColumnProperties(){
    return ALL_COLUMN_PROPERTIES;
    }
  public DayInterval_Table(DatabaseDefinition holder) {
    super(holder);
  }

  public final Class<DayInterval> getModelClass() {
    return DayInterval.class;
  }

  /**
   * quoteIfNeeded wraps a bare name in backticks, so "steps" and "`steps`" reach the same case.
   * Any name outside the twelve columns throws IllegalArgumentException.
   */
  public final Property getProperty(String columnName) {
              String finalname=QueryBuilder.quoteIfNeeded(columnName);
            switch(finalname) {
                          case "`timestamp`":
                  return timestamp;
                              case "`updatedTimestamp`":
                  return updatedTimestamp;
                              case "`syncedTimestamp`":
                  return syncedTimestamp;
                              case "`steps`":
                  return steps;
                              case "`activeMinutes`":
                  return activeMinutes;
                              case "`calories`":
                  return calories;
                              case "`distance`":
                  return distance;
                              case "`hour`":
                  return hour;
                              case "`dayWeek`":
                  return dayWeek;
                              case "`dayMonth`":
                  return dayMonth;
                              case "`month`":
                  return month;
                              case "`year`":
                  return year;
                            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
                    }
  }

  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run on a database that already has the table without error. The
    // primary key allows only one row per timestamp; calories and distance are REAL and the other
    // columns INTEGER.
    return "CREATE TABLE IF NOT EXISTS `DayInterval`(`timestamp` INTEGER, `updatedTimestamp` INTEGER, `syncedTimestamp` INTEGER, `steps` INTEGER, `activeMinutes` INTEGER, `calories` REAL, `distance` REAL, `hour` INTEGER, `dayWeek` INTEGER, `dayMonth` INTEGER, `month` INTEGER, `year` INTEGER, PRIMARY KEY(`timestamp`))";
    }

  public final String getTableName() {
    return "`DayInterval`";
  }

  public final String getCompiledStatementQuery() {
    // Parameters 1 to 12 line up with the positions bound in bindToInsertStatement.
    return "INSERT INTO `DayInterval`(`timestamp`,`updatedTimestamp`,`syncedTimestamp`,`steps`,`activeMinutes`,`calories`,`distance`,`hour`,`dayWeek`,`dayMonth`,`month`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  public final String getUpdateStatementQuery() {
    // Twelve SET parameters plus a thirteenth for the WHERE clause; timestamp is written back with
    // the same value it is matched on.
    return "UPDATE `DayInterval` SET `timestamp`=?,`updatedTimestamp`=?,`syncedTimestamp`=?,`steps`=?,`activeMinutes`=?,`calories`=?,`distance`=?,`hour`=?,`dayWeek`=?,`dayMonth`=?,`month`=?,`year`=? WHERE `timestamp`=?";
    }

  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DayInterval` WHERE `timestamp`=?";
    }

  public final void bindToInsertValues(ContentValues values,
      DayInterval model) {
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
      }

  public final void bindToInsertStatement(DatabaseStatement statement,
      DayInterval model, int start) {
    // start shifts every position so these values can follow parameters the caller bound earlier;
    // with start 0, timestamp goes to parameter 1 and year to 12.
    statement.bindLong(1 + start, model.timestamp);
      statement.bindLong(2 + start, model.updatedTimestamp);
      statement.bindLong(3 + start, model.syncedTimestamp);
      statement.bindLong(4 + start, model.steps);
      statement.bindLong(5 + start, model.activeMinutes);
      // calories and distance are floats, bound as doubles to match their REAL columns; the int
      // and long fields all go through bindLong.
      statement.bindDouble(6 + start, model.calories);
      statement.bindDouble(7 + start, model.distance);
      statement.bindLong(8 + start, model.hour);
      statement.bindLong(9 + start, model.dayWeek);
      statement.bindLong(10 + start, model.dayMonth);
      statement.bindLong(11 + start, model.month);
      statement.bindLong(12 + start, model.year);
    }

  public final void bindToUpdateStatement(DatabaseStatement statement,
      DayInterval model) {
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
      // Fills the WHERE `timestamp`=? parameter, so only the row with this model's timestamp is
      // updated.
      statement.bindLong(13, model.timestamp);
    }

  public final void bindToDeleteStatement(DatabaseStatement statement,
      DayInterval model) {
    // The primary key alone identifies the row to delete.
    statement.bindLong(1, model.timestamp);
    }

  public final boolean exists(DayInterval model, DatabaseWrapper wrapper) {
    // Looks for a row using the same timestamp clause that getPrimaryConditionClause builds.
    return SQLite.selectCountOf()
    .from(DayInterval.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
    }

  public final OperatorGroup getPrimaryConditionClause(DayInterval model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The cast boxes the long for the Property<Long> comparison; timestamp alone suffices because
    // it is the whole primary key.
    clause.and(timestamp.equalTo((Long)model.timestamp));
    return clause;
    }

  public final void loadFromCursor(FlowCursor cursorReader,
      DayInterval model) {
    // The OrDefault getters give a default value instead of failing when a column is absent or
    // null, so a select that omits columns still loads and the omitted fields get that default.
    model.timestamp = cursorReader.getLongOrDefault("timestamp");
    model.updatedTimestamp = cursorReader.getLongOrDefault("updatedTimestamp");
    model.syncedTimestamp = cursorReader.getLongOrDefault("syncedTimestamp");
    model.steps = cursorReader.getIntOrDefault("steps");
    model.activeMinutes = cursorReader.getLongOrDefault("activeMinutes");
    model.calories = cursorReader.getFloatOrDefault("calories");
    model.distance = cursorReader.getFloatOrDefault("distance");
    model.hour = cursorReader.getIntOrDefault("hour");
    model.dayWeek = cursorReader.getIntOrDefault("dayWeek");
    model.dayMonth = cursorReader.getIntOrDefault("dayMonth");
    model.month = cursorReader.getIntOrDefault("month");
    model.year = cursorReader.getIntOrDefault("year");
    }

  public final DayInterval newInstance() {
    // Uses the empty constructor, which sets timestamp 0 and steps 0 and derives the date fields
    // from that; loadFromCursor then overwrites every field.
    return new DayInterval();
  }
}
