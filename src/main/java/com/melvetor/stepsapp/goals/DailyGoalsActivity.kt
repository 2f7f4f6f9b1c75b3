/*
 * Hosts a goals screen. The companion builder puts a content type into the launch intent. onCreate
 * sets up a toolbar with up navigation and no title, reads the type back and fills the container
 * with a new goals fragment. onStop saves the local user.
 */
package com.melvetor.stepsapp.goals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.dailygoals.DailyGoalsFragment
import app.util.UsageTracker
import appstate.PremiumActivity
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore

/**
 * Shows the daily goals fragment for the content type passed in the intent.
 */
class DailyGoalsActivity : PremiumActivity() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context, contentType: UsageTracker.ContentType): Intent {
            val intent = Intent(context, DailyGoalsActivity::class.java)
            // The key must match the one read in onCreate, and the enum travels as a Serializable
            // extra.
            intent.putExtra("ARG_CONTENT_TYPE", contentType)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_goals)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setIcon(R.drawable.ab_icon)
            it.title = ""
        }

        // The non-null cast throws if this extra is missing, so the activity has to be launched
        // through createIntent.
        val contentType = intent?.getSerializableExtra("ARG_CONTENT_TYPE") as UsageTracker.ContentType
        val fragment = DailyGoalsFragment.createInstance(
            UsageTracker.EventNames.ScreenFlowAd.GOALS_ACTIVITY, contentType
        )
        val transaction = supportFragmentManager.beginTransaction()
        // This runs on every creation, including recreation, so a freshly built fragment replaces
        // whatever the container holds.
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Up closes this activity rather than navigating to a declared parent.
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onStop() {
        LocalUserStore.save(this, localUser)
        super.onStop()
    }
}
