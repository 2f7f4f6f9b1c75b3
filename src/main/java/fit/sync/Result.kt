/*
 * Sync outcome: either idle, or an error with a message.
 */
package fit.sync

sealed class Result {
  object Idle : Result()

  data class Error(val message: String) : Result()
}
