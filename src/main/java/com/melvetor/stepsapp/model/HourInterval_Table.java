/*
 * Maps HourInterval objects to and from the `HourInterval` SQLite table for DBFlow's ModelAdapter,
 * with timestamp as the primary key. The twelve column properties, the INSERT and UPDATE queries,
 * the bind methods and loadFromCursor all use the same column order, so adding or reordering a
 * column means changing all of them together. Delete, update and exists identify a row solely by
 * timestamp, so two intervals with the same timestamp map to the same row.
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

public final class HourInterval_Table extends ModelAdapter<HourInterval> {

	public static final Property<Long> timestamp = new Property<>(HourInterval.class, "timestamp");

	public static final Property<Long> updatedTimestamp = new Property<>(HourInterval.class, "updatedTimestamp");

	public static final Property<Long> syncedTimestamp = new Property<>(HourInterval.class, "syncedTimestamp");

	public static final Property<Integer> steps = new Property<>(HourInterval.class, "steps");

	public static final Property<Long> activeMinutes = new Property<>(HourInterval.class, "activeMinutes");

	public static final Property<Float> calories = new Property<>(HourInterval.class, "calories");

	public static final Property<Float> distance = new Property<>(HourInterval.class, "distance");

	public static final Property<Integer> hour = new Property<>(HourInterval.class, "hour");

	public static final Property<Integer> dayWeek = new Property<>(HourInterval.class, "dayWeek");

	public static final Property<Integer> dayMonth = new Property<>(HourInterval.class, "dayMonth");

	public static final Property<Integer> month = new Property<>(HourInterval.class, "month");

	public static final Property<Integer> year = new Property<>(HourInterval.class, "year");

	/**
	 * Order must match the column list in getCompiledStatementQuery and the positions used by the
	 * insert and update binders.
	 */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{timestamp, updatedTimestamp, syncedTimestamp, steps, activeMinutes, calories, distance, hour, dayWeek, dayMonth, month, year};

	public HourInterval_Table(DatabaseDefinition holder) {
		super(holder);
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final Class<HourInterval> getModelClass() {
		return HourInterval.class;
	}

	@Override
	public final Property getProperty(String columnName) {
		// Quoting first lets both steps and `steps` match the backticked cases; any other name
		// throws IllegalArgumentException.
		String formattedName = QueryBuilder.quoteIfNeeded(columnName);
		switch (formattedName) {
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
	public final void bindToDeleteStatement(DatabaseStatement statement, HourInterval model) {
		// Position 1 is the single placeholder in getDeleteStatementQuery.
		statement.bindLong(1, model.timestamp);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, HourInterval model, int start) {
		// Positions are offset by start so the caller can place these values after its own
		// bindings; with start 0, timestamp binds at 1 and year at 12.
		statement.bindLong(start + 1, model.timestamp);
		statement.bindLong(start + 2, model.updatedTimestamp);
		statement.bindLong(start + 3, model.syncedTimestamp);
		statement.bindLong(start + 4, model.steps);
		statement.bindLong(start + 5, model.activeMinutes);
		// Calories and distance are floats stored as REAL, so they are bound as doubles.
		statement.bindDouble(start + 6, model.calories);
		statement.bindDouble(start + 7, model.distance);
		statement.bindLong(start + 8, model.hour);
		statement.bindLong(start + 9, model.dayWeek);
		statement.bindLong(start + 10, model.dayMonth);
		statement.bindLong(start + 11, model.month);
		statement.bindLong(start + 12, model.year);
	}

	@Override
	public final void bindToInsertValues(ContentValues values, HourInterval model) {
		// Keys are the backticked column names used in the SQL text.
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

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, HourInterval model) {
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
		// The thirteenth placeholder is the WHERE `timestamp`=? of the update query, filled with
		// the model's current timestamp, so a timestamp changed in memory targets the row with the
		// new key rather than the stored one.
		statement.bindLong(13, model.timestamp);
	}

	@Override
	public final boolean exists(HourInterval model, DatabaseWrapper wrapper) {
		// Counts rows matching the primary-key clause, so the answer depends only on timestamp.
		return SQLite.selectCountOf().from(HourInterval.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(HourInterval model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(timestamp.equalTo(model.timestamp));
		return clause;
	}

	@Override
	public final void loadFromCursor(FlowCursor reader, HourInterval model) {
		// Each getXOrDefault call yields the type's default when the column is missing or null, so
		// a cursor without some columns still loads.
		model.timestamp = reader.getLongOrDefault("timestamp");
		model.updatedTimestamp = reader.getLongOrDefault("updatedTimestamp");
		model.syncedTimestamp = reader.getLongOrDefault("syncedTimestamp");
		model.steps = reader.getIntOrDefault("steps");
		model.activeMinutes = reader.getLongOrDefault("activeMinutes");
		model.calories = reader.getFloatOrDefault("calories");
		model.distance = reader.getFloatOrDefault("distance");
		model.hour = reader.getIntOrDefault("hour");
		model.dayWeek = reader.getIntOrDefault("dayWeek");
		model.dayMonth = reader.getIntOrDefault("dayMonth");
		model.month = reader.getIntOrDefault("month");
		model.year = reader.getIntOrDefault("year");
	}

	@Override
	public final HourInterval newInstance() {
		return new HourInterval();
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `HourInterval`(`timestamp`,`updatedTimestamp`,`syncedTimestamp`,`steps`,`activeMinutes`,`calories`,`distance`,`hour`,`dayWeek`,`dayMonth`,`month`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// Only timestamp is the key; no other uniqueness or NOT NULL constraints are declared.
		return "CREATE TABLE IF NOT EXISTS `HourInterval`(`timestamp` INTEGER, `updatedTimestamp` INTEGER, `syncedTimestamp` INTEGER, `steps` INTEGER, `activeMinutes` INTEGER, `calories` REAL, `distance` REAL, `hour` INTEGER, `dayWeek` INTEGER, `dayMonth` INTEGER, `month` INTEGER, `year` INTEGER, PRIMARY KEY(`timestamp`))";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `HourInterval` WHERE `timestamp`=?";
	}

	@Override
	public final String getTableName() {
		return "`HourInterval`";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `HourInterval` SET `timestamp`=?,`updatedTimestamp`=?,`syncedTimestamp`=?,`steps`=?,`activeMinutes`=?,`calories`=?,`distance`=?,`hour`=?,`dayWeek`=?,`dayMonth`=?,`month`=?,`year`=? WHERE `timestamp`=?";
	}
}
