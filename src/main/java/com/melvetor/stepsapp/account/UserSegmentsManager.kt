/*
 * Reports the user's steps goal, subscription state and legacy flag as Firebase Analytics user
 * properties each time the observed lifecycle pauses. The last reported values are stored through
 * LocalUserStore.setSaved. Each later pause compares the current LocalUser with that saved copy
 * and sends only the values that changed. The first pause with no saved copy sends all three
 * properties and stores the current user.
 */
package com.melvetor.stepsapp.account

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.account.LocalUserStore
import analytics.analyticsFor
import app.util.PremiumState.lifetimePremium as hasProPurchase
import app.util.PremiumState.subscribed as hasActiveSubscription
import app.util.flagC as isLegacyUser
import com.google.firebase.ktx.Firebase

class UserSegmentsManager : DefaultLifecycleObserver {
    /**
     * Each key maps to a fixed property name, so changing a name would report to a different user
     * property.
     */
    private enum class SegmentKey {
        STEPS_GOAL,
        SUBSCRIPTION_STATE,
        USER_IS_LEGACY,
        ;

        fun getName(): String =
            when (this) {
                STEPS_GOAL -> "user_goal_steps"
                SUBSCRIPTION_STATE -> "user_sub_state"
                USER_IS_LEGACY -> "user_is_legacy"
            }
    }

    private fun reportStepsGoal(localUser: LocalUser) {
        sendSegment(SegmentKey.STEPS_GOAL, localUser.stepsPerDay.toString())
    }

    private fun reportLegacyFlag(isLegacy: Boolean) {
        sendSegment(SegmentKey.USER_IS_LEGACY, isLegacy.toString())
    }

    private fun reportSubscription(localUser: LocalUser) {
        // The checks run in order: an active subscription wins over a lifetime purchase. Without
        // either, a user not marked isPro is "free", and one marked isPro is "not valid".
        val status =
            when {
                hasActiveSubscription -> "sub"
                hasProPurchase -> "pro"
                !localUser.isPro -> "free"
                else -> "not valid"
            }
        sendSegment(SegmentKey.SUBSCRIPTION_STATE, status)
    }

    private fun sendSegment(
        key: SegmentKey,
        value: String,
    ) {
        Firebase.analyticsFor().setUserProperty(key.getName(), value)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        val context = StepsApp.getInstance().applicationContext
        val localUser = LocalUserStore.get(context)
        val savedUser = LocalUserStore.getSaved(context)

        if (savedUser == null) {
            reportStepsGoal(localUser)
            reportSubscription(localUser)
            // The legacy flag is sent only on this first save, and later pauses never send it
            // again.
            reportLegacyFlag(isLegacyUser)
            LocalUserStore.setSaved(context, localUser)
            return
        }

        var isSaveNeeded = false
        // Starting from the saved copy keeps the unchanged fields at their last reported values,
        // and the default user is used only if no copy is found.
        val newSegmentUser = LocalUserStore.getSaved(context) ?: LocalUser.getDefault()

        if (savedUser.stepsPerDay != localUser.stepsPerDay) {
            newSegmentUser.stepsPerDay = localUser.stepsPerDay
            reportStepsGoal(newSegmentUser)
            isSaveNeeded = true
        }

        // Only isPro is compared, so a change in subscription or purchase state without an isPro
        // change is not reported again.
        if (savedUser.isPro != localUser.isPro) {
            newSegmentUser.isPro = localUser.isPro
            reportSubscription(newSegmentUser)
            isSaveNeeded = true
        }

        if (isSaveNeeded) {
            LocalUserStore.setSaved(context, newSegmentUser)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
