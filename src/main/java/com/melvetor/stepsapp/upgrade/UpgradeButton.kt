package com.melvetor.stepsapp.upgrade

/**
 * The buy button of a screen that hosts UpgradeFragment: the fragment tells it which offer to show,
 * the trial (subscription styles) or the plain upgrade with its price (one-time purchase).
 */
interface UpgradeButton {
    fun showTrialButton()
    fun showUpgradeButton()
}
