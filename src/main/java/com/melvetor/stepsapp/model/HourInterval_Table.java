package com.melvetor.stepsapp.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import e3.g_2;

import x2.b;

import y2.k_2;
import y2.m_2;

import db.property.a_2;

public final class HourInterval_Table extends ModelAdapter<HourInterval> {

	public static final a_2<Long> timestamp = new a_2<>(HourInterval.class, "timestamp");

	public static final a_2<Long> updatedTimestamp = new a_2<>(HourInterval.class, "updatedTimestamp");

	public static final a_2<Long> syncedTimestamp = new a_2<>(HourInterval.class, "syncedTimestamp");

	public static final a_2<Integer> steps = new a_2<>(HourInterval.class, "steps");

	public static final a_2<Long> activeMinutes = new a_2<>(HourInterval.class, "activeMinutes");

	public static final a_2<Float> calories = new a_2<>(HourInterval.class, "calories");

	public static final a_2<Float> distance = new a_2<>(HourInterval.class, "distance");

	public static final a_2<Integer> hour = new a_2<>(HourInterval.class, "hour");

	public static final a_2<Integer> dayWeek = new a_2<>(HourInterval.class, "dayWeek");

	public static final a_2<Integer> dayMonth = new a_2<>(HourInterval.class, "dayMonth");

	public static final a_2<Integer> month = new a_2<>(HourInterval.class, "month");

	public static final a_2<Integer> year = new a_2<>(HourInterval.class, "year");

	/**
	 * This order must match the column order of the insert query and bindToInsertStatement.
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

	/**
	 * The cases are backtick-quoted column names. Any other name throws IllegalArgumentException.
	 */
	@Override
	public final a_2 getProperty(String columnName) {
		String formattedName = b.p(columnName);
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
		// Binds the single placeholder of the delete query, the primary key.
		statement.bindLong(1, model.timestamp);
	}

	/**
	 * Placeholders are 1-based and shifted by start, so start 0 fills positions 1 to 12 in the
	 * insert query's column order.
	 */
	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, HourInterval model, int start) {
		statement.bindLong(start + 1, model.timestamp);
		statement.bindLong(start + 2, model.updatedTimestamp);
		statement.bindLong(start + 3, model.syncedTimestamp);
		statement.bindLong(start + 4, model.steps);
		statement.bindLong(start + 5, model.activeMinutes);
		// calories and distance are floats bound as doubles to match the REAL columns.
		statement.bindDouble(start + 6, model.calories);
		statement.bindDouble(start + 7, model.distance);
		statement.bindLong(start + 8, model.hour);
		statement.bindLong(start + 9, model.dayWeek);
		statement.bindLong(start + 10, model.dayMonth);
		statement.bindLong(start + 11, model.month);
		statement.bindLong(start + 12, model.year);
	}

	/**
	 * Keys are backtick-quoted, matching the names used in the SQL strings.
	 */
	@Override
	public final void bindToInsertValues(ContentValues values, HourInterval model) {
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

	/**
	 * Positions 1 to 12 fill the SET list. Position 13 fills the WHERE key, the same timestamp as
	 * position 1.
	 */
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
		statement.bindLong(13, model.timestamp);
	}

	@Override
	public final boolean exists(HourInterval model, DatabaseWrapper wrapper) {
		return m_2.c().b(HourInterval.class).w(getPrimaryConditionClause(model)).j(wrapper);
	}

	/**
	 * Rows are identified by timestamp alone, which is the table's only primary key.
	 */
	@Override
	public final k_2 getPrimaryConditionClause(HourInterval model) {
		k_2 clause = k_2.p();
		clause.n(timestamp.g(model.timestamp));
		return clause;
	}

	/**
	 * Columns are read by name, so this does not depend on column order.
	 */
	@Override
	public final void loadFromCursor(g_2 reader, HourInterval model) {
		model.timestamp = reader.y("timestamp");
		model.updatedTimestamp = reader.y("updatedTimestamp");
		model.syncedTimestamp = reader.y("syncedTimestamp");
		model.steps = reader.n("steps");
		model.activeMinutes = reader.y("activeMinutes");
		model.calories = reader.j("calories");
		model.distance = reader.j("distance");
		model.hour = reader.n("hour");
		model.dayWeek = reader.n("dayWeek");
		model.dayMonth = reader.n("dayMonth");
		model.month = reader.n("month");
		model.year = reader.n("year");
	}

	@Override
	public final HourInterval newInstance() {
		return new HourInterval();
	}

	/**
	 * The column list and the 12 placeholders must stay in step with ALL_COLUMN_PROPERTIES and
	 * bindToInsertStatement.
	 */
	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `HourInterval`(`timestamp`,`updatedTimestamp`,`syncedTimestamp`,`steps`,`activeMinutes`,`calories`,`distance`,`hour`,`dayWeek`,`dayMonth`,`month`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * timestamp is the primary key, so at most one row exists per hour timestamp.
	 */
	@Override
	public final String getCreationQuery() {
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

	/**
	 * Adding or removing a column means changing this query, bindToUpdateStatement and the insert
	 * bindings together.
	 */
	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `HourInterval` SET `timestamp`=?,`updatedTimestamp`=?,`syncedTimestamp`=?,`steps`=?,`activeMinutes`=?,`calories`=?,`distance`=?,`hour`=?,`dayWeek`=?,`dayMonth`=?,`month`=?,`year`=? WHERE `timestamp`=?";
	}
}
