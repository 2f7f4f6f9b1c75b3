package app.database

import android.content.Context
import androidx.room.Room

/**
 * Persistent on-disk database for app data.
 */
class FileRoomDatabase(
    context: Context,
    fileName: String
) : RoomDatabaseBase(
    builder = Room.databaseBuilder(
        context,
        com.melvetor.database.room.RoomDatabase::class.java,
        fileName
    )
)
