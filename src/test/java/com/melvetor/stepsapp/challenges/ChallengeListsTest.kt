/*
 * Drives the my-challenges and find-challenges view models and screens against the backend that
 * ChallengeScreenTest sets up. The token from a fresh login is installed before any challenges API
 * is built. The view-model tests share a file-backed Room user-challenge DAO and a
 * ChallengesManager that implements only opt-in and region itself. Joins go through
 * JoinChallengeUseCaseImpl before a list loads, and awaitList, or the base class's await, then
 * runs the main looper until the expected items appear. The screen tests build activities with
 * Robolectric, click by visible text and read the next started intent to see which challenge
 * opens.
 */
package com.melvetor.stepsapp.challenges

import android.os.Looper
import androidx.lifecycle.LiveData
import api.signing.ApiResult
import app.account.AccountApiFactory
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import app.challenges3.Challenge
import app.challenges3.DefaultGetUserChallengesUseCase
import app.challenges3.JoinChallengeUseCaseImpl
import app.challenges3.ScoringMode
import app.database.FileRoomDatabase
import app.util.AppVersionProviderImpl
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.stepsapp.challenges.find.FindChallengesViewModel
import com.melvetor.stepsapp.challenges.my.MyChallengesViewModel
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import app.ui.challenges.ChallengesFragment
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity
import com.melvetor.stepsapp.challenges.find.FindChallengesActivity
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.steps.MainActivity
import org.robolectric.Robolectric
import java.util.Locale
import java.lang.reflect.Proxy

/**
 * My challenges lists the challenges the user joined; find lists the open team challenges of the
 * region. Both through the app's view models and screens on the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeListsTest : ChallengeScreenTest() {

    /**
     * The same DAO instance is passed to the join use case and to both view models, backed by a
     * database file named lists-test.
     */
    private val dao = ChallengeDaoFactory.createUserChallengeDao(FileRoomDatabase(app, "lists-test"))
    /**
     * Backs the fake manager's opt-in flag. The first test resets it to false and then checks that
     * loading a list set it.
     */
    private var optedIn = false
    /**
     * A dynamic proxy whose every method throws UnsupportedOperationException carrying the method
     * name. An unexpected manager call therefore fails the test instead of returning a default.
     */
    private val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChallengesManager::class.java)) {
        _, method, _ -> throw UnsupportedOperationException(method.name)
    } as ChallengesManager
    /**
     * Overrides only the opt-in members and the region, fixed to DE, and forwards every other
     * member to the throwing proxy.
     */
    private val manager = object : ChallengesManager by unused {
        override val isOptedIn get() = optedIn
        override fun setOptedIn(optedIn: Boolean) { this@ChallengeListsTest.optedIn = optedIn }
        override val region get() = "DE"
    }

    /**
     * Logs in a new install with null credentials and installs its token through useToken before
     * creating the challenges API. The cast and !! make a failed login throw at once.
     */
    private fun api() = runBlocking {
        val install = (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
            .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
        useToken(install.token)
        ChallengesApiFactory.create(app, AppVersionProviderImpl(), ApiConfig())
    }

    /** Runs the main looper until [live] holds a list that [done] accepts. */
    private fun awaitList(live: LiveData<List<Challenge>>, done: (List<Challenge>) -> Boolean): List<String> {
        // An empty observer keeps the LiveData active, so a LiveData that computes only while
        // observed still produces a value.
        live.observeForever { }
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds, idling the main looper each round so posted work runs. A null
        // value, or one that done rejects, keeps the loop going.
        while (System.currentTimeMillis() < end && live.value?.let(done) != true) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Answers the idHash of each challenge, or an empty list if the value is still null after
        // the timeout. A timeout then shows up as a failing assertEquals rather than an exception.
        return live.value.orEmpty().map { it.idHash }
    }

    @Test
    fun myChallengesShowsJoinedChallengesAndOptsIn() {
        val api = api()
        val viewModel = MyChallengesViewModel(app, DefaultGetUserChallengesUseCase(api, dao, manager))
        runBlocking {
            val walk = (api.getChallenge("walk-100k", ScoringMode.TOTAL) as ApiResult.Success).value!!
            JoinChallengeUseCaseImpl(api, dao, manager).join(walk)
        }
        // The flag is reset after the join, so the assertTrue below shows that loading the first
        // page itself opted the user in.
        optedIn = false
        viewModel.loadFirstPage()
        assertEquals(listOf("walk-100k"), awaitList(viewModel.challenges) { it.isNotEmpty() })
        assertTrue(optedIn)
        assertEquals(false, viewModel.hasNextPage)
    }

    @Test
    fun findListsOpenTeamChallenges() {
        val viewModel = FindChallengesViewModel(app, manager, api(), dao)
        viewModel.loadFirstPage()
        assertEquals(listOf("team-cup"), awaitList(viewModel.challenges) { it.isNotEmpty() })
    }

    /** The next activity of [cls] that [activity] started. */
    private fun started(activity: android.app.Activity, cls: Class<*>): Intent {
        // Pops intents from the shadow's started-activity queue until one targets cls, discarding
        // the others on the way. An empty queue raises an error naming the class.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: error("${cls.simpleName} not started")
            if (next.component?.className == cls.name) return next
        }
    }

    @Test
    fun challengesTabListsMyChallengesAndOpensOne() {
        // startSignedIn stores region AT and returns an API that uses the app's own token, so the
        // join below is made as the signed-in user.
        val api = startSignedIn()
        runBlocking {
            val walk = (api.getChallenge("walk-100k", ScoringMode.TOTAL) as ApiResult.Success).value!!
            JoinChallengeUseCaseImpl(api, dao, manager).join(walk)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openGoals(true)
        val shown = await(main, "100,000 steps")
        // The row's status must contain walkDaysLeft, the days-left plural worked out from the
        // challenge end. The failure message lists every text that was shown.
        assertTrue(shown.toString(), walkDaysLeft(api) in shown)
        click(main, "100,000 steps")
        // The detail screen receives the challenge id in the challenge_id string extra.
        assertEquals("walk-100k", started(main, ChallengeDetailActivity::class.java).getStringExtra("challenge_id"))
    }

    @Test
    fun findScreenListsOpenChallengesAndOpensOne() {
        startSignedIn()
        val find = Robolectric.buildActivity(FindChallengesActivity::class.java).setup().get()
        await(find, "Team cup")
        click(find, "Team cup")
        assertEquals("team-cup", started(find, ChallengeDetailActivity::class.java).getStringExtra("challenge_id"))
    }

    @Test
    fun regionIsAskedWhenLocaleAndNetworkCountryDiffer() {
        startSignedIn()
        val challenges = StepsApp.getInstance().challengesManager
        // With no region stored, opening the challenges tab compares the locale country, DE from
        // Locale.GERMANY, with the network country at. Because they differ, PopupActivity is
        // started.
        challenges.setRegion(null)
        val locale = Locale.getDefault()
        // The default locale is global to the JVM, so the old one is saved here and restored in
        // finally.
        Locale.setDefault(Locale.GERMANY)
        try {
            shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("at")
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.supportFragmentManager.beginTransaction()
                .replace(com.melvetor.stepsapp.R.id.fragmentContainerView, ChallengesFragment.newInstance()).commitNow()
            // The popup is built from the very intent that the main screen started, so it receives
            // the same extras.
            val popup = Robolectric.buildActivity(PopupActivity::class.java, started(main, PopupActivity::class.java)).setup().get()
            // The option label is the display name of country AT in the current default locale, so
            // it matches what the popup lists under Locale.GERMANY.
            click(popup, Locale("", "AT").displayCountry)
            assertEquals("AT", challenges.region)
            // Choosing a region also finishes the popup.
            assertTrue(popup.isFinishing)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
