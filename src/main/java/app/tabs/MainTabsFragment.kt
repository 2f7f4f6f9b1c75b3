/*
 * Shows a bottom navigation bar whose Goals, Steps and Settings icons are rebuilt as layered
 * drawables whenever the selection changes. Menu taps and taps on a separate Steps container go
 * through navigateToTab, which reports to the host listener, stores selectedTab and redraws the
 * icons through updateMenuIcons. When long press is enabled, a long press on the Steps container
 * installs a touch listener that reports the press and the release as separate callbacks. The
 * Settings icon gets a pause or count badge from preferences and BadgeState, and the Goals item's
 * title is replaced when the activity-shared GoalViewModel reports a reached goal.
 */
package app.tabs

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.melvetor.stepsapp.account.LocalUserStore
import app.databinding.BottomNavigationBinding
import app.prefs.PreferenceKeys
import app.ui.GoalViewModel
import app.util.BadgeState
import app.util.DrawableTinter
import app.util.ThemePalette
import com.my.hi.steps.R
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.bottomnavigation.OnBottomNavigationClick

/**
 * Custom bottom navigation built from multi-layer tab icons.
 */
class MainTabsFragment : Fragment() {

    /**
     * Host callback target. While it is null, every event is dropped, because each call goes
     * through ?.
     */
    private var navigationListener: OnBottomNavigationClick? = null
    private var _binding: BottomNavigationBinding? = null
    /**
     * True from the first press or move reported in a long-press gesture until its release, so
     * onStepsClick fires once per gesture.
     */
    private var touchActive = false
    /**
     * navigateToTab reads this before overwriting it, so during that call it still holds the
     * previously selected tab.
     */
    private var selectedTab = MainTab.STEPS

    /**
     * Scoped to the activity's ViewModelStore, so goalReached is shared with anything else using
     * that activity's GoalViewModel.
     */
    private val viewModel: GoalViewModel by createViewModelLazy(GoalViewModel::class, { requireActivity().viewModelStore }, factoryProducer = { requireActivity().defaultViewModelProviderFactory })

    /**
     * Only onStepsLongClick installs this listener, and a release while Steps is selected removes
     * it.
     */
    private val touchListener = View.OnTouchListener { _, event -> onNavTouch(event) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BottomNavigationBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once this is cleared, the binding getter throws until onCreateView runs again.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Icons are rebuilt on every resume, so the badge preferences and the accent colour are
        // read again.
        updateMenuIcons(selectedTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.menuStepsContainer.setOnClickListener(::onStepsButtonClick)
        binding.menuStepsContainer.setOnLongClickListener(::onStepsLongClick)
        updateMenuIcons(selectedTab)
        // This is set before the item listener is attached, so the initial selection calls neither
        // navigateToTab nor the host.
        binding.bottomNavigation.selectedItemId = selectedTab.id
        // Long press stays off until enableLongClick is called.
        disableLongClick()
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            onNavItemSelected(item)
        }
        viewModel.goalReached.observe(viewLifecycleOwner, ::updateChallengesTitle)
    }

    fun setSelectedTab(tab: MainTab) {
        // A different tab reports to the host and updates selectedTab. The same tab only redraws
        // the icons, with no callback.
        if (selectedTab != tab) {
            navigateToTab(tab)
        } else {
            updateMenuIcons(tab)
        }
    }

    fun setNavigationListener(listener: OnBottomNavigationClick?) {
        navigationListener = listener
    }

    fun enableLongClick() {
        binding.menuStepsContainer.isLongClickable = true
    }

    fun disableLongClick() {
        binding.menuStepsContainer.isLongClickable = false
    }

    private fun onStepsButtonClick(view: View) {
        binding.bottomNavigation.selectedItemId = MainTab.STEPS.id
    }

    private fun onStepsLongClick(view: View): Boolean {
        // Returning true consumes the long click, and from then on touches on the container go to
        // onNavTouch.
        view.setOnTouchListener(touchListener)
        return true
    }

    /**
     * Every branch returns false, so the view still handles each event itself. For example, with
     * Steps selected, a long press fires onStepsClick on the next DOWN or MOVE, then
     * onChallengesClick on UP, and the listener is removed. With another tab selected, nothing is
     * reported.
     */
    private fun onNavTouch(event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
            if (selectedTab == MainTab.STEPS && !touchActive) {
                navigationListener?.onStepsClick()
                touchActive = true
            }
            false
        }
        MotionEvent.ACTION_UP -> {
            if (selectedTab == MainTab.STEPS && touchActive) {
                navigationListener?.onChallengesClick()
                touchActive = false
                binding.menuStepsContainer.setOnTouchListener(null)
            }
            false
        }
        else -> false
    }

    private fun onNavItemSelected(item: MenuItem): Boolean {
        // Unknown ids map to STEPS through toTab. Returning true lets the view show the item as
        // selected.
        navigateToTab(item.itemId.toTab())
        return true
    }

    private fun navigateToTab(tab: MainTab) {
        // While detached, this does nothing, because updateMenuIcons calls requireContext, which
        // throws in that state.
        if (!isAdded) return
        when (tab) {
            MainTab.GOALS -> navigationListener?.openGoals()
            MainTab.STEPS -> {
                // This check runs before selectedTab is updated below. Reselecting Steps calls
                // onProfileClick, while arriving from another tab calls onGoalsClick.
                if (selectedTab == MainTab.STEPS) {
                    navigationListener?.onProfileClick()
                } else {
                    navigationListener?.onGoalsClick()
                }
            }
            MainTab.SETTINGS -> navigationListener?.onHomeClick()
        }
        selectedTab = tab
        updateMenuIcons(tab)
    }

    private fun updateChallengesTitle(goalReached: Boolean?) {
        // Only an explicit false is ignored. Both true and null set the title, and nothing here
        // ever restores the old title.
        if (goalReached == false) return
        val challengesItem = binding.bottomNavigation.menu.findItem(MainTab.GOALS.id)
        challengesItem.setTitle(R.string.challenges_title)
    }

    private fun updateMenuIcons(tab: MainTab) {
        // Enabled unchecked items use grey, and enabled checked items use the theme accent.
        val textColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
            ),
            intArrayOf(
                ContextCompat.getColor(requireContext(), R.color.ST_grey),
                accentColor
            )
        )
        binding.bottomNavigation.itemTextColor = textColor
        // With the tint list set to null, the layered drawables keep their own colours instead of
        // one tint being applied to every icon.
        binding.bottomNavigation.itemIconTintList = null

        // Exactly one of the three icons is built active. The Steps icon lives in a separate
        // ImageView rather than in the menu.
        when (tab) {
            MainTab.GOALS -> {
                binding.bottomNavigation.menu.findItem(MainTab.GOALS.id).icon = goalsIcon(true)
                binding.bottomNavigation.menu.findItem(MainTab.SETTINGS.id).icon = settingsIcon(false)
                binding.menuStepsIcon.setImageDrawable(stepsIcon(false))
            }
            MainTab.STEPS -> {
                binding.bottomNavigation.menu.findItem(MainTab.GOALS.id).icon = goalsIcon(false)
                binding.bottomNavigation.menu.findItem(MainTab.SETTINGS.id).icon = settingsIcon(false)
                binding.menuStepsIcon.setImageDrawable(stepsIcon(true))
            }
            MainTab.SETTINGS -> {
                binding.bottomNavigation.menu.findItem(MainTab.GOALS.id).icon = goalsIcon(false)
                binding.bottomNavigation.menu.findItem(MainTab.SETTINGS.id).icon = settingsIcon(true)
                binding.menuStepsIcon.setImageDrawable(stepsIcon(false))
            }
        }
    }

    /**
     * The active icon puts an accent-tinted background layer over the base icon, since later
     * layers draw on top. The inactive icon is a single layer. Zero insets make each layer fill
     * the full bounds.
     */
    private fun goalsIcon(active: Boolean): LayerDrawable {
        return if (active) {
            LayerDrawable(arrayOf(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_iconmoredailygoals),
                DrawableTinter.getTintedDrawable(requireContext(), R.drawable.ic_menu_iconmoredailygoals_bg, accentColor)
            )).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, 0, 0, 0, 0)
            }
        } else {
            LayerDrawable(
                arrayOf(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_menu_iconmoredailygoals_inactive)
                )
            )
        }
    }

    private fun settingsIcon(active: Boolean): Drawable? {
        val base = if (active) {
            DrawableTinter.getTintedDrawable(requireContext(), R.drawable.ic_navi_settings, accentColor)
        } else {
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_inactive)
        }

        // Without a base drawable, no icon is returned, even if a badge would apply.
        if (base == null) return null

        val pauseActive = PreferenceKeys.pauseFlagSource().isPaused(requireContext(), false)
        val challengesActive = BadgeState.isActive()
        val blogBadgeVisible = isBlogBadgeVisible()

        // Pause outranks the counters. For example, if not paused, challenges active plus a
        // visible blog badge gives ic_notificationbadge_2, while only one of the two gives
        // ic_notificationbadge_1.
        val badgeRes = when {
            pauseActive -> R.drawable.ic_iconpausefilled
            challengesActive && blogBadgeVisible -> R.drawable.ic_notificationbadge_2
            challengesActive || blogBadgeVisible -> R.drawable.ic_notificationbadge_1
            else -> null
        }

        return if (badgeRes == null) {
            base
        } else {
            LayerDrawable(
                arrayOf(
                    base,
                    ContextCompat.getDrawable(requireContext(), badgeRes)
                )
            ).apply {
                setLayerInset(0, 0, 0, 0, 0)
                // Insetting the badge left by the base width and bottom by the base height places
                // it to the upper right of the base and enlarges the combined drawable.
                setLayerInset(1, base.intrinsicWidth, 0, 0, base.intrinsicHeight)
            }
        }
    }

    /**
     * The active icon stacks the gender-specific figure, the grey circle and an accent-tinted
     * layer on top. The inactive icon draws the inactive figure over the grey circle.
     */
    private fun stepsIcon(active: Boolean): LayerDrawable {
        return if (active) {
            val drawable = LayerDrawable(arrayOf(
                ContextCompat.getDrawable(requireContext(), if (localUser.genderMale) R.drawable.ic_iconsteps_male else R.drawable.ic_iconsteps_female),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_iconsteps_circle_gray),
                DrawableTinter.getTintedDrawable(requireContext(), R.drawable.ic_iconsteps_tint, accentColor)
            ))
            drawable.setLayerInset(0, 0, 0, 0, 0)
            drawable.setLayerInset(1, 0, 0, 0, 0)
            drawable.setLayerInset(2, 0, 0, 0, 0)
            drawable
        } else {
            LayerDrawable(
                arrayOf(
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_iconsteps_circle_gray),
                    ContextCompat.getDrawable(requireContext(), if (localUser.genderMale) R.drawable.ic_iconsteps_male_inactive else R.drawable.ic_iconsteps_female_inactive)
                )
            ).apply {
                setLayerInset(0, 0, 0, 0, 0)
                setLayerInset(1, 0, 0, 0, 0)
            }
        }
    }

    /**
     * Read from the current theme on every access rather than cached.
     */
    private val accentColor: Int
        get() = ThemePalette.forTheme(context).accentColor

    /**
     * Fetched again on every access, so the figure follows the stored user's current gender flag.
     */
    private val localUser: LocalUser
        get() = LocalUserStore.get(context)

    private val binding: BottomNavigationBinding
        get() = _binding!!

    private fun isBlogBadgeVisible(): Boolean = PreferenceKeys.togglePrefs().isBlogUnvisited(requireContext(), true)
}

/**
 * Reverses MainTab.id, and any unknown id falls back to STEPS.
 */
private fun Int.toTab(): MainTab = when (this) {
    R.id.menu_goals -> MainTab.GOALS
    R.id.menu_steps -> MainTab.STEPS
    R.id.menu_settings -> MainTab.SETTINGS
    else -> MainTab.STEPS
}
