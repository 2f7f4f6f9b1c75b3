package com.melvetor.stepsapp.bottomnavigation

import app.tabs.MainTab

/**
 * Single callback that asks the implementer to refresh for a given MainTab.
 */
interface OnBottomNavigationRefresh {
    fun onRefresh(mainTab: MainTab)
}
