package app.util

/**
 * The store that handles purchases (Helper.getPurchaseProvider).
 */
enum class StoreType {
    REVENUECAT
}
