/*
 * Shows a vertical stack of TeamChallengeRankView rows, one per ChallengeItem, capped at maxItems
 * and optionally extended with the user's team. Changing items, maxItems, the merge flag or the
 * tint flag rebuilds every row through populateViews, so no per-row state survives a change.
 * Clicks on a row are forwarded to listener. Styled XML attributes set the limits and can switch
 * in sample rows.
 */
package com.melvetor.stepsapp.view.challenge

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import app.challenges3.ActivityType
import app.challenges3.Team
import com.melvetor.stepsapp.ResourceIds
import app.ranking.ChallengeItem

class TeamChallengeRankLayout(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {
    private val density: Float

    /**
     * Rows are rebuilt only when the new list is not equal to the current one, so assigning an
     * equal list does nothing.
     */
    var items: List<ChallengeItem> = emptyList()
        set(value) {
            if (field == value) return
            field = value
            populateViews()
        }
    var listener: Listener? = null
    private var maxItems: Int = 3
    private var mergeUserTeam: Boolean = true
    private var tintEnabled: Boolean = true

    // Switching to prototype mode replaces the items with sample data
    private var prototypeItems = false
        set(value) {
            if (field == value) return
            field = value
            items = createPrototypeItems()
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        density = resources.displayMetrics.density
        context.theme.obtainStyledAttributes(
            attrs,
            ResourceIds.TeamChallengeRankLayout,
            0,
            0
        ).apply {
            maxItems = getInt(0, 3)
            mergeUserTeam = getBoolean(1, true)
            tintEnabled = getBoolean(3, true)
            // This is read last so that the sample items, if enabled, are laid out with maxItems
            // and mergeUserTeam already taken from XML.
            prototypeItems = getBoolean(2, false)
            recycle()
        }

        orientation = VERTICAL
        populateViews()
    }

    /**
     * Builds six sample entries that share one activity type and one color, numbered 1 to 6 in the
     * first argument.
     */
    private fun createPrototypeItems(): List<ChallengeItem> {
        val activityType = ActivityType.STEPS
        val color = Color.parseColor("#ff0000")
        val team1 = Team(
            "1",
            "Team 1",
            "https://staging.example/challenges/mw/header..png",
            "Description T1",
            "https://web.example",
            1
        )
        val team2 = Team(
            "2",
            "Team 2",
            "https://staging.example/challenges/mw/header..png",
            "Description T2",
            "https://web.example",
            2
        )
        val team3 = Team(
            "3",
            "Team 3",
            "https://staging.example/challenges/mw/header..png",
            "Description T3",
            "https://web.example",
            3
        )
        val team4 = Team(
            "4",
            "Team 4",
            "https://staging.example/challenges/mw/header..png",
            "Description T4",
            "https://web.example",
            4
        )
        val team5 = Team(
            "5",
            "Team 5",
            "https://staging.example/challenges/mw/header..png",
            "Description T5",
            "https://web.example",
            5
        )
        val team6 = Team(
            "5",
            "Team 5",
            "https://staging.example/challenges/mw/header..png",
            "Description T5",
            "https://web.example",
            5
        )

        return mutableListOf(
            ChallengeItem(1, team1, 1, false, 3200, 0, 3200, activityType, color),
            ChallengeItem(2, team2, 2, false, 1600, 0, 3200, activityType, color),
            ChallengeItem(3, team3, 3, false, 800, 0, 3200, activityType, color),
            ChallengeItem(4, team4, 4, false, 400, 0, 3200, activityType, color),
            ChallengeItem(5, team5, 5, false, 200, 0, 3200, activityType, color),
            ChallengeItem(6, team6, 6, true, 123, 0, 3200, activityType, color)
        )
    }

    private fun populateViews() {
        removeAllViews()

        val all = items
        // This shadows the property and works on a mutable copy of the first maxItems entries, so
        // the stored list is never changed; take returns the whole list when it is shorter.
        val items = all.take(maxItems).toMutableList()
        // Searches the full list, so the user's team is found even when it ranks below the cutoff;
        // the first match wins.
        val currentUserItem = all.find { it.isUserTeam }

        // Keep the user's team visible even when it is outside the shown entries
        if (mergeUserTeam && currentUserItem != null && !items.contains(currentUserItem)) {
            // With maxItems 3 and the user's team sixth, the rows become the first two entries
            // plus the user's team, so the count stays at 3. When fewer entries were taken, the
            // team is appended without dropping one.
            if (items.size == maxItems) {
                items.removeLast()
            }
            items.add(currentUserItem)
        }

        items.forEach { item ->
            TeamChallengeRankView(context).apply {
                this.item = item
                // The listener is read when the click happens, so it can be set after the rows
                // already exist.
                setOnClickListener {
                    listener?.onItemClick(item)
                }

            }.also (this::addView)
        }

        // Fades the layout in only if it was fully transparent; any other alpha is left as it is.
        if (alpha == 0.0f) {
            animate().alpha(1.0f)
        }
    }

    /**
     * Rebuilds the rows at once, so the new cap applies to the current items.
     */
    fun setMaxItems(maxItems: Int) {
        this.maxItems = maxItems
        populateViews()
    }

    fun setMergeUserTeam(enabled: Boolean) {
        mergeUserTeam = enabled
        populateViews()
    }

    fun setTintEnabled(enabled: Boolean) {
        tintEnabled = enabled
        populateViews()
    }


    interface Listener {
        fun onItemClick(challengeItem: ChallengeItem)
    }
}
