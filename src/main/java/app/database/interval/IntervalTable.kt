package app.database.interval

import app.database.schema.TableDefinition
import app.database.types.ColumnType

abstract class IntervalTable<T : Any>(
    table: Class<T>
) : TableDefinition<T>(table) {

    /**
     * Every interval table gets both timestamp columns, stored as SQLite integers.
     */
    override fun defineColumns() {
        addColumn(ColumnType.INTEGER, "updatedTimestamp")
        addColumn(ColumnType.INTEGER, "syncedTimestamp")
    }
}
