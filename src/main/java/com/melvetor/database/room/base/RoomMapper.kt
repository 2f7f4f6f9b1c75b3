package com.melvetor.database.room.base

/**
 * @B: Base class
 * @R: Room's entity
 */
interface RoomMapper<B, R> {
    /**
     * Only toModel may yield null; toEntity must always produce a value.
     */
    fun toModel(entity: B): R?
    fun toEntity(model: R): B
}
