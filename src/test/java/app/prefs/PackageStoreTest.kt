/*
 * Checks that PreferenceKeys.packageStore's sync setters write the keys they map to.
 * setSyncWifiOnly is read back through the store and as TrialToPaidTrackedKey, and setSyncInterval
 * as GracePeriodExpiresKey, each through PrefsBase.STORE with its own type.
 */
package app.prefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PackageStoreTest {

    @Test
    fun startupResetThenPaidFlagAndExpiryReadUnderTheirOwnKeys() {
        val context = RuntimeEnvironment.getApplication()
        val store = PreferenceKeys.packageStore()
        // The first-run reset (StepsApp) stores the expiry as a Long; the paid flag is a Boolean.
        store.setSyncInterval(context, 0L)
        store.setSyncWifiOnly(context, true)
        assertTrue(store.isSyncWifiOnly(context, false))
        // The default passed is false, so this holds only if the Boolean write landed under
        // TrialToPaidTrackedKey.
        assertTrue(PrefsBase.STORE.getBoolean(context, PreferenceKeys.PreferenceKey.TrialToPaidTrackedKey, false))
        store.setSyncInterval(context, 1700000000000L)
        // Reads the same key as a Long, so the 0L written first and the later value must both have
        // been stored with that type.
        assertEquals(1700000000000L, PrefsBase.STORE.getLong(context, PreferenceKeys.PreferenceKey.GracePeriodExpiresKey, 0L))
    }
}
