package app.util

/** The store that purchases go through. */
enum class StoreType {
    REVENUECAT,
}
