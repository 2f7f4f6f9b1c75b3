package com.melvetor.stepsapp.challenges

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.signing.ApiResult
import app.account.AccountApiFactory
import app.challenges.ChallengesApiFactory
import app.challenges3.ScoringMode
import app.steps.HourlySteps
import app.steps.api.StepsApiFactory
import app.util.AppVersionProviderImpl
import app.util.DateUtil
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServerTest
import testing.TestHost
import java.util.Date
import kotlin.math.abs

/** What the challenge screen tests share: the app started (consent stored) with an install signed in on the
 *  stand-in backend, and waits for texts that the screens show. */
abstract class ChallengeScreenTest : StandInServerTest() {

    protected fun startSignedIn() = runBlocking {
        val install = (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
            .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
        useToken(install.token)
        TestHost.startWithConsent()
        StepsApp.getInstance().challengesManager.setRegion("AT")
        ChallengesApiFactory.create(app, AppVersionProviderImpl(), ApiConfig())
    }

    protected fun upload(steps: Int, at: Date = Date()) = runBlocking {
        StepsApiFactory.createStepsApi(app, AppVersionProviderImpl(), ApiConfig())
            .createHourlySteps(listOf(HourlySteps(steps, steps / 20, steps * 0.7f, 60f, at)))
    }

    /** The status that walk-100k shows while it runs: the days left until its end. */
    protected fun walkDaysLeft(api: ChallengesApi): String = runBlocking {
        val days = abs(DateUtil.dayDifference((api.getChallenge("walk-100k", ScoringMode.TOTAL) as ApiResult.Success).value!!.end!!))
        app.resources.getQuantityString(R.plurals.days_left, days, days)
    }

    /** Other installs in the teams given, with their steps (the last install's token stays in use). */
    protected fun others(vararg teams: Pair<String, Int>) = runBlocking {
        for ((team, steps) in teams) {
            val install = (AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())
                .login(null, null, "1.0", "brand", "14") as ApiResult.Success).value!!
            useToken(install.token)
            ChallengesApiFactory.create(app, AppVersionProviderImpl(), ApiConfig()).joinTeam(team)
            upload(steps)
        }
    }

    protected fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [root] is there and shows texts that [done] accepts; answers the texts. */
    protected fun await(root: () -> View?, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end && !done(root()?.let(::texts).orEmpty())) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return root()?.let(::texts).orEmpty()
    }

    protected fun await(activity: Activity, text: String) = await({ activity.window.decorView }) { text in it }

    /** The visible view with [text], or the nearest clickable one around it. */
    protected fun find(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    protected fun click(activity: Activity, text: String) {
        var view: View? = find(activity.window.decorView, text) ?: error("no \"$text\" in ${texts(activity.window.decorView)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
