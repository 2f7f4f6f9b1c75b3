package app.challenges2

/**
 * The creator as stored with a user challenge, in the `creatorname` column.
 */
class ChallengeCreator(val name: String)
