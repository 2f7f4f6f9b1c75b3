/*
 * Generic suspending data access: read all items, and insert or delete any number.
 */
package com.melvetor.shared.database

interface Dao<T> {
    suspend fun getAll(): List<T>
    suspend fun insert(vararg items: T)
    suspend fun delete(vararg items: T)
}
