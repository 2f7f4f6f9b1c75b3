/*
 * Declares one call for setting an onboarding page's title and text.
 */
package com.melvetor.stepsapp.upgrade

interface OnBoardingUpgradeTitle {
    fun setOnBoardingPageTitle(title: String = "", text: String = "")
}
