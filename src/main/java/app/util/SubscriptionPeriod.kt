package app.util

/** The period of the user's subscription; NONE for no subscription or a lifetime purchase. */
enum class SubscriptionPeriod {
    NONE,
    MONTHLY,
    YEARLY,
}
