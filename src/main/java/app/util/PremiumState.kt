package app.util

import android.content.Context
import app.prefs.PreferenceKeys

/**
 * What the last purchase check found (PremiumActivity writes it from RevenueCat's entitlements and
 * Play Billing). It holds no pro right by itself: pro is LocalUser.isPro, set only by those checks.
 */
object PremiumState {
    @JvmField
    var subscribed: Boolean = false
    @JvmField
    var lifetimePremium: Boolean = false
    @JvmField
    var trialEnded: Boolean = false
}

/** Set when the store answers that the product is already owned (PurchaseManager). */
@JvmField
var productAlreadyPurchased: Boolean = false

/** Show the per-month price instead of the trial on the upgrade screen; nothing sets it. */
@JvmField
var flagE: Boolean = false

/** Keeps the premium state of the last check in the premium preferences, on every pause. */
object StateSaver {
    fun saveState(context: Context) {
        context.getSharedPreferences(PreferenceKeys.KeyCategory.PremiumCategory.category, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("subscribed", PremiumState.subscribed)
            .putBoolean("lifetimePremium", PremiumState.lifetimePremium)
            .putBoolean("trialEnded", PremiumState.trialEnded)
            .apply()
    }
}
