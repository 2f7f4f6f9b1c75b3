/*
 * Alters the MinimumInterval table to add the two IntervalTable timestamp columns.
 */
package app.database.interval

import com.melvetor.stepsapp.model.MinimumInterval

class MinimumIntervalTable(table: Class<MinimumInterval>) : IntervalTable<MinimumInterval>(table)
