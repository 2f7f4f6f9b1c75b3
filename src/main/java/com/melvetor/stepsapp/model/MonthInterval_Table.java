/*
 * Maps MonthInterval objects to rows of the `MonthInterval` SQLite table through the DBFlow
 * ModelAdapter contract. The table has twelve columns and uses `timestamp` as its primary key. The
 * static Property constants let queries name columns in a typed way, and getProperty resolves a
 * column name back to one of them. The bind methods fill the `?` placeholders of the SQL strings
 * returned by the get…Query methods, and loadFromCursor does the reverse when reading. Each bind
 * method must number its values in the same column order as the matching SQL string, or values
 * land in the wrong columns.
 */
package com.melvetor.stepsapp.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import db.property.Property;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public final class MonthInterval_Table extends ModelAdapter<MonthInterval> {


    /**
     * Primary key column, so getPrimaryConditionClause, the DELETE statement and the WHERE part of
     * the UPDATE statement all match rows on it.
     */
    public static final Property<Long> timestamp = new Property<Long>(MonthInterval.class, "timestamp");

    public static final Property<Long> updatedTimestamp = new Property<Long>(MonthInterval.class, "updatedTimestamp");

    public static final Property<Long> syncedTimestamp = new Property<Long>(MonthInterval.class, "syncedTimestamp");

    public static final Property<Integer> steps = new Property<Integer>(MonthInterval.class, "steps");

    public static final Property<Long> activeMinutes = new Property<Long>(MonthInterval.class, "activeMinutes");

    public static final Property<Float> calories = new Property<Float>(MonthInterval.class, "calories");

    public static final Property<Float> distance = new Property<Float>(MonthInterval.class, "distance");

    public static final Property<Integer> hour = new Property<Integer>(MonthInterval.class, "hour");

    public static final Property<Integer> dayWeek = new Property<Integer>(MonthInterval.class, "dayWeek");

    public static final Property<Integer> dayMonth = new Property<Integer>(MonthInterval.class, "dayMonth");

    public static final Property<Integer> month = new Property<Integer>(MonthInterval.class, "month");

    public static final Property<Integer> year = new Property<Integer>(MonthInterval.class, "year");

    /**
     * Follows the column order of the CREATE and INSERT strings, and getAllColumnProperties hands
     * out this one shared array rather than a fresh one.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {timestamp, updatedTimestamp, syncedTimestamp, steps, activeMinutes, calories, distance, hour, dayWeek, dayMonth, month, year};

    /**
     * The database definition is passed straight to ModelAdapter, which ties this adapter to that
     * database.
     */
    public MonthInterval_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }


    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }


    @Override
    public final Class<MonthInterval> getModelClass() {
        return MonthInterval.class;
    }


    @Override
    public final Property getProperty(String columnName) {
        // Back-quoting the name first lets both steps and `steps` reach the same case; any other
        // name, including one with different letter case, falls to the default branch and throws.
        String columnName2 = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName2) {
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


    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, MonthInterval monthInterval) {
        // The DELETE string has a single placeholder, the timestamp in its WHERE clause, so
        // position 1 is always used here.
        databaseStatement.bindLong(1, monthInterval.timestamp);
    }


    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, MonthInterval monthInterval, int index) {
        // Positions are offset by index, so with index 0 timestamp goes to position 1 and year to
        // position 12, matching the INSERT column list; calories and distance are floats and go
        // through bindDouble.
        databaseStatement.bindLong(index + 1, monthInterval.timestamp);
        databaseStatement.bindLong(index + 2, monthInterval.updatedTimestamp);
        databaseStatement.bindLong(index + 3, monthInterval.syncedTimestamp);
        databaseStatement.bindLong(index + 4, monthInterval.steps);
        databaseStatement.bindLong(index + 5, monthInterval.activeMinutes);
        databaseStatement.bindDouble(index + 6, monthInterval.calories);
        databaseStatement.bindDouble(index + 7, monthInterval.distance);
        databaseStatement.bindLong(index + 8, monthInterval.hour);
        databaseStatement.bindLong(index + 9, monthInterval.dayWeek);
        databaseStatement.bindLong(index + 10, monthInterval.dayMonth);
        databaseStatement.bindLong(index + 11, monthInterval.month);
        databaseStatement.bindLong(index + 12, monthInterval.year);
    }


    @Override
    public final void bindToInsertValues(ContentValues contentValues, MonthInterval monthInterval) {
        // Keys are back-quoted exactly as in the SQL strings, giving one entry per column in the
        // same order as the INSERT statement.
        contentValues.put("`timestamp`", monthInterval.timestamp);
        contentValues.put("`updatedTimestamp`", monthInterval.updatedTimestamp);
        contentValues.put("`syncedTimestamp`", monthInterval.syncedTimestamp);
        contentValues.put("`steps`", monthInterval.steps);
        contentValues.put("`activeMinutes`", monthInterval.activeMinutes);
        contentValues.put("`calories`", monthInterval.calories);
        contentValues.put("`distance`", monthInterval.distance);
        contentValues.put("`hour`", monthInterval.hour);
        contentValues.put("`dayWeek`", monthInterval.dayWeek);
        contentValues.put("`dayMonth`", monthInterval.dayMonth);
        contentValues.put("`month`", monthInterval.month);
        contentValues.put("`year`", monthInterval.year);
    }


    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, MonthInterval monthInterval) {
        // Positions 1 to 12 fill the SET list in column order, and position 13 fills the WHERE
        // clause with the same timestamp, so the row is found and rewritten under its current key.
        databaseStatement.bindLong(1, monthInterval.timestamp);
        databaseStatement.bindLong(2, monthInterval.updatedTimestamp);
        databaseStatement.bindLong(3, monthInterval.syncedTimestamp);
        databaseStatement.bindLong(4, monthInterval.steps);
        databaseStatement.bindLong(5, monthInterval.activeMinutes);
        databaseStatement.bindDouble(6, monthInterval.calories);
        databaseStatement.bindDouble(7, monthInterval.distance);
        databaseStatement.bindLong(8, monthInterval.hour);
        databaseStatement.bindLong(9, monthInterval.dayWeek);
        databaseStatement.bindLong(10, monthInterval.dayMonth);
        databaseStatement.bindLong(11, monthInterval.month);
        databaseStatement.bindLong(12, monthInterval.year);
        databaseStatement.bindLong(13, monthInterval.timestamp);
    }


    @Override
    public final boolean exists(MonthInterval monthInterval, DatabaseWrapper databaseWrapper) {
        // Runs a SELECT limited by the primary-key clause and reports whether any row comes back,
        // so the answer depends on the timestamp alone.
        return SQLite.select().from(MonthInterval.class).where(getPrimaryConditionClause(monthInterval)).hasData(databaseWrapper);
    }


    @Override
    public final OperatorGroup getPrimaryConditionClause(MonthInterval monthInterval) {
        // Only the key column goes into the clause; a MonthInterval with timestamp 1000 gives a
        // condition that `timestamp` equals 1000, whatever the other fields hold.
        OperatorGroup conditionGroup = OperatorGroup.clause();
        conditionGroup.and(timestamp.equalTo(monthInterval.timestamp));
        return conditionGroup;
    }


    @Override
    public final void loadFromCursor(FlowCursor cursorReader, MonthInterval monthInterval) {
        // Columns are read by name rather than position, and the OrDefault getters return a
        // default instead of failing when a column is NULL or missing from the cursor.
        monthInterval.timestamp = cursorReader.getLongOrDefault("timestamp");
        monthInterval.updatedTimestamp = cursorReader.getLongOrDefault("updatedTimestamp");
        monthInterval.syncedTimestamp = cursorReader.getLongOrDefault("syncedTimestamp");
        monthInterval.steps = cursorReader.getIntOrDefault("steps");
        monthInterval.activeMinutes = cursorReader.getLongOrDefault("activeMinutes");
        monthInterval.calories = cursorReader.getFloatOrDefault("calories");
        monthInterval.distance = cursorReader.getFloatOrDefault("distance");
        monthInterval.hour = cursorReader.getIntOrDefault("hour");
        monthInterval.dayWeek = cursorReader.getIntOrDefault("dayWeek");
        monthInterval.dayMonth = cursorReader.getIntOrDefault("dayMonth");
        monthInterval.month = cursorReader.getIntOrDefault("month");
        monthInterval.year = cursorReader.getIntOrDefault("year");
    }


    @Override
    public final MonthInterval newInstance() {
        // Gives the adapter an empty MonthInterval that loadFromCursor can then fill.
        return new MonthInterval();
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Twelve placeholders, one per column, numbered in the order bindToInsertStatement uses.
        return "INSERT INTO `MonthInterval`(`timestamp`,`updatedTimestamp`,`syncedTimestamp`,`steps`,`activeMinutes`,`calories`,`distance`,`hour`,`dayWeek`,`dayMonth`,`month`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }


    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps a repeated call from failing, and the primary key allows only one
        // row per timestamp; calories and distance are stored as REAL, all other columns as
        // INTEGER.
        return "CREATE TABLE IF NOT EXISTS `MonthInterval`(`timestamp` INTEGER, `updatedTimestamp` INTEGER, `syncedTimestamp` INTEGER, `steps` INTEGER, `activeMinutes` INTEGER, `calories` REAL, `distance` REAL, `hour` INTEGER, `dayWeek` INTEGER, `dayMonth` INTEGER, `month` INTEGER, `year` INTEGER, PRIMARY KEY(`timestamp`))";
    }


    @Override
    public final String getDeleteStatementQuery() {
        // bindToDeleteStatement supplies the single placeholder.
        return "DELETE FROM `MonthInterval` WHERE `timestamp`=?";
    }


    @Override
    public final String getTableName() {
        return "`MonthInterval`";
    }


    @Override
    public final String getUpdateStatementQuery() {
        // Thirteen placeholders: twelve for the SET list and one for the WHERE clause, filled by
        // bindToUpdateStatement.
        return "UPDATE `MonthInterval` SET `timestamp`=?,`updatedTimestamp`=?,`syncedTimestamp`=?,`steps`=?,`activeMinutes`=?,`calories`=?,`distance`=?,`hour`=?,`dayWeek`=?,`dayMonth`=?,`month`=?,`year`=? WHERE `timestamp`=?";
    }
}
