/*
 * Alters the MonthInterval table to add the two IntervalTable timestamp columns.
 */
package app.database.interval

import com.melvetor.stepsapp.model.MonthInterval

class MonthIntervalTable(table: Class<MonthInterval>) : IntervalTable<MonthInterval>(table)
