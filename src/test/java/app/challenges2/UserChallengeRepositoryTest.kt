/*
 * Tests the Room-backed store of joined challenges, using a file database in the Robolectric app.
 * One test inserts a challenge, reads it back and deletes it. The other writes a database with the
 * current schema, makes it look like version 2, and opens it again so the migration runs, then
 * checks that the challenge is still there.
 */
package app.challenges2

import android.database.sqlite.SQLiteDatabase
import app.challenges3.ActivityType
import app.challenges3.AppTheme
import app.challenges3.Challenge
import app.challenges3.CreatorInfo
import app.challenges3.ParticipationType
import app.database.FileRoomDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserChallengeRepositoryTest {

    /**
     * Id 7 with fixed start and end dates and a team step goal, so stored and loaded rows can be
     * compared with equals.
     */
    private val challenge = Challenge(
        7, "c7", "Spring walk", "Walk in May", null, "https://img.example/i.png", null, null, null, null,
        Date(1714521600000), Date(1717200000000), 100000, 1, ActivityType.STEPS, ParticipationType.TEAM,
        null, true, false, true, CreatorInfo("Club"), null, null, null, null, null, null, "00ff00",
        AppTheme.DARK, null, null
    )

    @Test
    fun joinedChallengeIsStoredLoadedAndDeleted() = runBlocking {
        val database = FileRoomDatabase(RuntimeEnvironment.getApplication(), "challenges-test")
        val dao = ChallengeDaoFactory.createUserChallengeDao(database)

        dao.insert(challenge)
        // Loading gives achievements as an empty list, so the fixture is compared with that field
        // replaced.
        assertEquals(listOf(challenge.copy(achievements = emptyList())), dao.getAll())

        dao.delete(challenge)
        assertEquals(emptyList<Challenge>(), dao.getAll())
    }

    @Test
    fun aVersionTwoDatabaseIsMigratedAndKeepsItsChallenges() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Each test uses its own database name, so the two files never mix.
        ChallengeDaoFactory.createUserChallengeDao(FileRoomDatabase(app, "old-test")).insert(challenge)
        // Version 2 had no index on the goals yet.
        SQLiteDatabase.openDatabase(app.getDatabasePath("old-test").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            // use closes this raw SQLite handle before Room opens the file again. The dropped
            // index and version 2 make the reopen run the migration from version 2.
            it.execSQL("DROP INDEX index_achievementgoals_parent_challenge_id_id")
            it.version = 2
        }

        // A new FileRoomDatabase on the same file is what runs the migration. The challenge must
        // come back unchanged apart from its achievements.
        val dao = ChallengeDaoFactory.createUserChallengeDao(FileRoomDatabase(app, "old-test"))
        assertEquals(listOf(challenge.copy(achievements = emptyList())), dao.getAll())
    }
}
