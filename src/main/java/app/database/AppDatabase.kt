/*
 * Declares the step database for DBFlow and registers everything it needs in its constructor. The
 * init block adds the four generated table adapters and then one migration per interval table, all
 * under VERSION.
 */
package app.database

import app.database.interval.DayIntervalTable
import app.database.interval.HourIntervalTable
import app.database.interval.MinimumIntervalTable
import app.database.interval.MonthIntervalTable
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.DayInterval_Table
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.HourInterval_Table
import com.melvetor.stepsapp.model.MinimumInterval
import com.melvetor.stepsapp.model.MinimumInterval_Table
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.model.MonthInterval_Table
import com.raizlabs.android.dbflow.config.DatabaseDefinition

/**
 * The step database: the minute, hour, day and month interval tables. Version 2 added the
 * updatedTimestamp and syncedTimestamp columns, which the interval migrations add to older files.
 */
class AppDatabase : DatabaseDefinition(NAME, VERSION) {
    init {
        addModelAdapter(MinimumInterval_Table(this))
        addModelAdapter(HourInterval_Table(this))
        addModelAdapter(DayInterval_Table(this))
        addModelAdapter(MonthInterval_Table(this))
        // The migrations are registered under VERSION itself, so raising VERSION would move them
        // to the new version number too.
        addMigration(VERSION, MinimumIntervalTable(MinimumInterval::class.java))
        addMigration(VERSION, HourIntervalTable(HourInterval::class.java))
        addMigration(VERSION, DayIntervalTable(DayInterval::class.java))
        addMigration(VERSION, MonthIntervalTable(MonthInterval::class.java))
    }

    companion object {
        /**
         * Passed to the DatabaseDefinition constructor together with VERSION, and visible to other
         * code as constants.
         */
        const val NAME = "AppDatabase"
        const val VERSION = 2
    }
}
