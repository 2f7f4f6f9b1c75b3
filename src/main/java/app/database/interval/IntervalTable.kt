/*
 * DBFlow alter-table migration that adds two INTEGER columns, updatedTimestamp and
 * syncedTimestamp, to the table of the given model class.
 */
package app.database.interval

import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

abstract class IntervalTable<T : Any>(
    table: Class<T>
) : AlterTableMigration<T>(table) {

    override fun defineColumns() {
        addColumn(SQLiteType.INTEGER, "updatedTimestamp")
        addColumn(SQLiteType.INTEGER, "syncedTimestamp")
    }
}
