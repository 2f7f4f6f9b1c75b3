package com.melvetor.stepsapp.bottomnavigation

/**
 * Receives bottom navigation clicks; openGoals takes a goToCreateGoal flag that defaults to false.
 */
interface OnBottomNavigationClick {
    fun onStepsClick()

    fun onChallengesClick()

    fun onGoalsClick()

    fun onHomeClick()

    fun onProfileClick()

    fun openGoals(goToCreateGoal: Boolean = false)
}
