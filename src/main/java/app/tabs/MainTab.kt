/*
 * Maps each bottom navigation tab to the menu item id it uses.
 */
package app.tabs

import com.my.hi.steps.R

enum class MainTab(val id: Int) {
    GOALS(R.id.menu_goals),
    STEPS(R.id.menu_steps),
    SETTINGS(R.id.menu_settings)
}
