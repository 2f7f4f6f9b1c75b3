/*
 * Adapts a RawDao of row type R to the Dao<B> interface by converting through the mapper. Writes
 * map each B with toModel and drop null results, and reads map every selected row back with
 * toEntity.
 */
package app.database.dao

import app.database.SchemaIdentity
import com.melvetor.database.room.base.RoomMapper
import com.melvetor.shared.database.Dao

abstract class MappedDao<B : Any, R : SchemaIdentity>(
    private val dao: RawDao<R>,
    private val mapper: RoomMapper<B, R>,
) : Dao<B> {
    override suspend fun insert(vararg items: B) {
        dao.insert(*items.mapNotNull(mapper::toModel).asArray())
    }

    override suspend fun getAll(): List<B> = dao
        .selectAll()
        .map(mapper::toEntity)

    override suspend fun delete(vararg items: B) {
        dao.delete(*items.mapNotNull(mapper::toModel).asArray())
    }

    // The generic R cannot build a typed array itself, so subclasses provide it.
    protected abstract fun List<R>.asArray(): Array<R>
}
