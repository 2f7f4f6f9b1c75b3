/*
 * Room migrations that upgrade the schema from version 1 to 2 and from 2 to 3, each by running a
 * single SQL statement.
 */
package app.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
    val migration1To2: Migration = object : Migration(
        1,
        2
    ) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // DEFAULT 0 gives existing rows a value, which the NOT NULL column requires when it is
            // added.
            database.execSQL("ALTER TABLE userchallenges ADD COLUMN register_team INTEGER DEFAULT 0 NOT NULL")
        }
    }

    val migration2To3: Migration = object : Migration(
        2,
        3
    ) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS `index_achievementgoals_parent_challenge_id_id` ON achievementgoals (`parent`, `challenge_id`, `id`)"
            )
        }
    }
}
