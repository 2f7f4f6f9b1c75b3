/*
 * Holds a Room builder supplied by subclasses. build registers the 1 to 2 and 2 to 3 migrations
 * before creating the database.
 */
package app.database

import androidx.room.RoomDatabase
import com.melvetor.shared.database.Database

abstract class RoomDatabaseBase(
    private val builder: RoomDatabase.Builder<com.melvetor.database.room.RoomDatabase>
) : Database {

    fun build(): com.melvetor.database.room.RoomDatabase {
        return builder
            .addMigrations(
                DatabaseMigrations.migration1To2,
                DatabaseMigrations.migration2To3
            )
            .build()
    }
}
