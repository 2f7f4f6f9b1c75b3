/*
 * Alters the HourInterval table to add the two IntervalTable timestamp columns.
 */
package app.database.interval

import com.melvetor.stepsapp.model.HourInterval

class HourIntervalTable(table: Class<HourInterval>) : IntervalTable<HourInterval>(table)
