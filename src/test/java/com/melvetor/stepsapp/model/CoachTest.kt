/*
 * Checks that Coach follows the stored user's gender: the default user gives a male coach, and
 * after genderMale = false is saved, a newly built Coach is female.
 */
package com.melvetor.stepsapp.model

import com.melvetor.stepsapp.account.LocalUserStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoachTest {
    @Test
    fun coachFollowsTheUsersGender() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(Coach.CoachGender.MALE, Coach(app).gender)
        LocalUserStore.save(app, LocalUserStore.get(app).apply { genderMale = false })
        assertEquals(Coach.CoachGender.FEMALE, Coach(app).gender)
    }
}
