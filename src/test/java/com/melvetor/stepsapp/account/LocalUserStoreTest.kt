/*
 * Checks that LocalUserStore starts from the LocalUser.getDefault() values, writes a saved user as
 * its jsonString under the text-preference user key, and reads the changed fields back. The
 * snapshot that getSaved answers stays null, because save does not write it.
 */
package com.melvetor.stepsapp.account

import app.prefs.PreferenceKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalUserStoreTest {

    @Test
    fun savedUserIsReadBackUnderTheUserKey() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(LocalUser.getDefault().stepsPerDay, LocalUserStore.get(context).stepsPerDay)
        val user = LocalUserStore.get(context)
        user.stepsPerDay = 12345
        user.genderMale = false
        LocalUserStore.save(context, user)
        // This compares the raw stored string, so the test pins both the key and the serialized
        // form, not just a round trip through get.
        assertEquals(user.jsonString, PreferenceKeys.textPrefs().getUserJson(context, null))
        val read = LocalUserStore.get(context)
        assertEquals(12345, read.stepsPerDay)
        assertEquals(false, read.genderMale)
        // The segment snapshot is a separate key: saving the user does not create it.
        assertNull(LocalUserStore.getSaved(context))
    }
}
