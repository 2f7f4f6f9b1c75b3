/*
 * Base for table access over SchemaIdentity rows. Subclasses supply tableName, insert, delete and
 * query, and selectAll builds a SELECT * over tableName and runs it through query.
 */
package app.database.dao

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.database.SchemaIdentity

abstract class RawDao<T>
    where T : SchemaIdentity {
    protected abstract val tableName: String

    abstract suspend fun insert(vararg items: T)
    abstract suspend fun delete(vararg items: T)

    suspend fun selectAll() = query(SimpleSQLiteQuery("SELECT * FROM $tableName"))

    protected abstract suspend fun query(query: SupportSQLiteQuery): List<T>
}
