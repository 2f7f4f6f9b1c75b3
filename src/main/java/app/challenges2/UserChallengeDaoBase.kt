/*
 * Raw DAO for UserChallenge rows stored in the userchallenges table.
 */
package app.challenges2

import app.database.dao.RawDao

abstract class UserChallengeDaoBase : RawDao<UserChallenge>() {
    override val tableName: String = "userchallenges"
}
