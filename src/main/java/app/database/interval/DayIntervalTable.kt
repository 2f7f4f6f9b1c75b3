/*
 * Alters the DayInterval table to add the two IntervalTable timestamp columns.
 */
package app.database.interval

import com.melvetor.stepsapp.model.DayInterval

class DayIntervalTable(table: Class<DayInterval>) : IntervalTable<DayInterval>(table)
