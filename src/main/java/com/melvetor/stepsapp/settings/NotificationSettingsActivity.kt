/*
 * Settings screen with one switch row per notification type; each switch reads and writes its
 * enabled state through NotificationManager. start and launcher.start open it with a
 * usage-tracking content type, which onCreate requires and logs when the screen opens. onCreate
 * builds one switch tint list and passes it to bindRow for each type. bindRow fills a row's title,
 * optional info text and switch state, then wires the switch and the row tap. animateIcon is
 * called on bind and on every toggle to show a coloured, pulsing icon or a grey one. Views are
 * looked up through findViewCached, which caches them by id.
 */
package com.melvetor.stepsapp.settings

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import appstate.PremiumActivity
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.notifications.NotificationManager
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.ThemePalette
import app.util.UsageTracker

class NotificationSettingsActivity : PremiumActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        // The type is stored as a Serializable extra under "event". onCreate reads it back with a
        // non-null assertion, so launching without it crashes.
        fun start(context: Context?, event: UsageTracker.ContentType) {
            val intent = Intent(context, NotificationSettingsActivity::class.java)
            intent.putExtra("event", event)
            context?.startActivity(intent)
        }
    }

    /** The goals screen opens this screen as `launcher.start(context, type)`. */
    object launcher {
        fun start(context: Context?, type: UsageTracker.ContentType) = Companion.start(context, type)
    }

    /**
     * Set once in onCreate from the launch intent, then used for the view-tracking log.
     */
    lateinit var event: UsageTracker.ContentType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.event = intent.extras!!.getSerializable("event") as UsageTracker.ContentType
        setContentView(R.layout.activity_notification_settings)

        (findViewCached(ViewIds.toolbar) as Toolbar).setTitle(R.string.setting_notification)

        setSupportActionBar(findViewCached(ViewIds.toolbar) as Toolbar?)

        if (supportActionBar != null) {
            // The up button shows a close icon, and onOptionsItemSelected finishes the screen when
            // it is pressed.
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        }

        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val accentColor = ThemePalette.forTheme(this).accentColor
        // The first matching state wins. A disabled switch and a checked switch take the accent
        // colour, and an enabled, unchecked switch matches only the empty default set and turns
        // grey.
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled), // Disabled state
                intArrayOf(android.R.attr.state_checked), // Checked state
                intArrayOf(), // Default state
            ),
            intArrayOf(
                accentColor,
                accentColor,
                ContextCompat.getColor(
                    this,
                    R.color.ST_grey,
                ),
            ),
        )

        bindRow(NotificationManager.NotificationType.steps, colorStateList)
        bindRow(NotificationManager.NotificationType.calories, colorStateList)

        bindRow(NotificationManager.NotificationType.distance, colorStateList)
        bindRow(NotificationManager.NotificationType.duration, colorStateList)
        bindRow(NotificationManager.NotificationType.weeklyReport, colorStateList)
        bindRow(NotificationManager.NotificationType.weeklyProgress, colorStateList)
        bindRow(NotificationManager.NotificationType.activityReminder, colorStateList)

        bindRow(NotificationManager.NotificationType.goalProgress, colorStateList)
        // The goals notification row is always bound, but its group is shown only while daily
        // goals are active for the local user.
        if (LocalUserStore.get(this).dailyGoalsActive) {
            (findViewCached(ViewIds.notification_daily_goals_group) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findViewCached(ViewIds.notification_daily_goals_group) as LinearLayout).visibility = View.GONE
        }

        // The extra map holds one entry keyed by the content type's title.
        UsageTracker.logViewItem(
            "AddOnNotificationView",
            event,
            UsageTracker.Category.INSIGHTS,
            hashMapOf<String, String>().also { it[event.title] = "AddOnNotificationView" },
        )
    }

    /**
     * Maps the type to its row, icon and title. Only activityReminder and goalProgress get an info
     * line, because overrideTitleInfo stays 0 for every other type. newsUpdates has no row on this
     * screen, so it returns before anything is bound.
     */
    private fun bindRow(type: NotificationManager.NotificationType, tintList: ColorStateList) {
        val notificationRow: View
        @DrawableRes val iconRes: Int
        @StringRes val iconTitle: Int
        @StringRes var overrideTitleInfo = 0
        when (type) {
            NotificationManager.NotificationType.steps -> {
                notificationRow = findViewCached(ViewIds.steps) as View
                iconRes = R.drawable.ic_iconsteps
                iconTitle = R.string.Steps
            }

            NotificationManager.NotificationType.calories -> {
                notificationRow = findViewCached(ViewIds.calories) as View
                iconRes = R.drawable.ic_iconcalories
                iconTitle = R.string.calories
            }

            NotificationManager.NotificationType.distance -> {
                notificationRow = findViewCached(ViewIds.distance) as View
                iconRes = R.drawable.ic_icondistance
                iconTitle = R.string.distance
            }

            NotificationManager.NotificationType.duration -> {
                notificationRow = findViewCached(ViewIds.duration) as View
                iconRes = R.drawable.ic_icontime
                iconTitle = R.string.Duration
            }

            NotificationManager.NotificationType.weeklyReport -> {
                notificationRow = findViewCached(ViewIds.weekly_report) as View
                iconRes = R.drawable.ic_iconweeklyreport
                iconTitle = R.string.setting_notification_week
            }

            NotificationManager.NotificationType.weeklyProgress -> {
                notificationRow = findViewCached(ViewIds.weekly_progress) as View
                iconRes = R.drawable.ic_iconweeklyprogress
                iconTitle = R.string.weekly_progress_title
            }

            NotificationManager.NotificationType.activityReminder -> {
                notificationRow = findViewCached(ViewIds.activity_reminder) as View
                iconRes = R.drawable.ic_iconactivityreminder
                iconTitle = R.string.activity_reminder
                overrideTitleInfo =
                    if (type == NotificationManager.NotificationType.activityReminder) R.string.activity_reminder_info else 0
            }

            NotificationManager.NotificationType.goalProgress -> {
                notificationRow = findViewCached(ViewIds.goal_progress) as View
                iconRes = R.drawable.ic_goalprogress
                iconTitle = R.string.goals_progress
                overrideTitleInfo =
                    if (type == NotificationManager.NotificationType.goalProgress) R.string.goal_progress_info else 0
            }

            NotificationManager.NotificationType.newsUpdates -> {
                return
            }
        }

        (notificationRow.findViewById<View>(ViewIds.text) as TextView).setText(iconTitle)
        // The info text view is made visible only when a string was chosen. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (overrideTitleInfo != 0) {
            (notificationRow.findViewById<View>(ViewIds.text_info) as TextView).setVisibility(View.VISIBLE)
            (notificationRow.findViewById<View>(ViewIds.text_info) as TextView).setText(
                getString(
                    overrideTitleInfo,
                ),
            )
        }

        (notificationRow.findViewById<View>(ViewIds.switchView) as SwitchCompat).thumbDrawable.setTintList(
            tintList,
        )
        (notificationRow.findViewById<View>(ViewIds.switchView) as SwitchCompat).trackDrawable.setTintList(
            tintList,
        )

        (notificationRow.findViewById<View>(ViewIds.switchView) as SwitchCompat).setChecked(
            NotificationManager.isEnabled(
                this,
                type,
            ),
        )

        // The icon is drawn before the listener below is attached. The initial setChecked
        // therefore does not write the stored value back.
        animateIcon(notificationRow, iconRes, type)

        (notificationRow.findViewById<View>(ViewIds.switchView) as SwitchCompat).setOnCheckedChangeListener { _, isChecked ->
            NotificationManager.setEnabled(this, type, isChecked)
            // Persists the new state first, then redraws the icon, so the icon follows the switch
            // state that was just saved.
            animateIcon(notificationRow, iconRes, type)
        }

        // Tapping anywhere on the row flips the switch, which fires the listener above. Row taps
        // and switch taps therefore share one save path.
        notificationRow.setOnClickListener {
            (notificationRow.findViewById<View>(ViewIds.switchView) as SwitchCompat).setChecked(
                !(
                    notificationRow.findViewById<View>(
                        ViewIds.switchView,
                    ) as SwitchCompat
                    ).isChecked,
            ) // toggle switch state
        }
    }

    /**
     * Reads the switch state itself rather than taking it as a parameter, so it is correct both on
     * bind and after a toggle.
     */
    private fun animateIcon(
        row: View,
        @DrawableRes iconRes: Int,
        type: NotificationManager.NotificationType,
    ) {
        if ((row.findViewById<View>(ViewIds.switchView) as SwitchCompat).isChecked) {
            // A checked row gets the themed icon and a short pulse. Most types scale to 1.15 over
            // 100 ms and then back to 1. The activity reminder scales only to 1.05, rises 4
            // pixels, and then settles back.
            ThemePalette.forTheme(this).applyIcon(
                row.findViewById(ViewIds.icon),
                iconRes,
                getThemedContext(),
            )

            if (type != NotificationManager.NotificationType.activityReminder) {
                (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                    .scaleY(1.15f)
                    .withStartAction {
                        (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                            .scaleX(1.15f)
                    }
                    .withEndAction {
                        (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                            .scaleY(1f).withStartAction {
                                (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                                    .scaleX(1f)
                            }
                    }
                    .setDuration(100)
            } else {
                (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                    .scaleY(1.05f)
                    .withStartAction {
                        (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                            .scaleX(1.05f)
                        (
                            row.findViewById<View>(
                                ViewIds.icon,
                            ) as AppCompatImageView
                            ).animate()
                            .translationY(-4f)
                    }
                    .withEndAction {
                        (row.findViewById<View>(ViewIds.icon) as AppCompatImageView).animate()
                            .translationY(0f)
                        (
                            row.findViewById<View>(
                                ViewIds.icon,
                            ) as AppCompatImageView
                            ).animate()
                            .scaleX(1f)
                        (
                            row.findViewById<View>(
                                ViewIds.icon,
                            ) as AppCompatImageView
                            ).animate()
                            .scaleY(1f)
                    }
                    .setDuration(100)
            }
        } else {
            // An unchecked row gets a grey-tinted icon with no animation.
            ThemePalette.forTheme(this)
                .setIconWithTint(
                    row.findViewById(ViewIds.icon),
                    iconRes,
                    ContextCompat.getColor(row.context, R.color.ST_grey),
                )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /** The themed context of this screen: an active icon takes its theme colour. */
    private fun getThemedContext(): ContextThemeWrapper = wrapper

    /**
     * Same contract as in the export sheet: a missing id returns null without being cached. This
     * cache is never cleared, so it assumes the content view stays the same for the activity's
     * lifetime.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }
}
