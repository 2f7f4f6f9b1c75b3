/*
 * Runs a three-step onboarding flow, SETTINGS, UPGRADE and DONE, entered in enum order from the
 * first step. animateOut is the one transition: it fades the page out, and the chained end actions
 * (showUpgradeContainer, then advanceStep) move currentStep to the next step and show it. Reaching
 * DONE marks onboarding finished and closes the activity. The main button, back and up all lead
 * into animateOut, except that a button press on the upgrade step starts a purchase. Purchase
 * results arrive through onProConfirmed and onNotPro, which play delayed result animations and
 * then either advance the flow or restore the button.
 */
package com.melvetor.stepsapp.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.settings.MeasurementsFragment
import com.melvetor.stepsapp.upgrade.OnBoardingUpgradeTitle
import com.melvetor.stepsapp.upgrade.UpgradeButton
import app.upgrade.ui.PurchaseManager
import app.upgrade.ui.UpgradeFragment
import app.util.UsageTracker
import app.util.StoreType
import app.util.ViewVisibility
import app.prefs.PreferenceKeys
import appstate.PremiumActivity

class OnBoardingActivity : PremiumActivity(), UpgradeButton, OnBoardingUpgradeTitle {
    /**
     * Holds the page being shown. Transitions read and update it, and the purchase callbacks act
     * only while it is UPGRADE.
     */
    private var currentStep = OnBoardingStep.SETTINGS
    /**
     * Created in showUpgradeStep. The code that uses it runs only while currentStep is UPGRADE,
     * and goToStep sets that value just before calling showUpgradeStep.
     */
    private lateinit var upgradeListFragment: UpgradeFragment
    /**
     * Returns early at DONE, so repeated presses or late animation callbacks cannot run the step
     * chain again. Several fades run in parallel, but only the end action of the upgrade_container
     * fade changes the step. The fragment container's end action only fades that container back
     * in.
     */
    private fun animateOut() {
        if (currentStep == OnBoardingStep.DONE) return
        findViewById<CoordinatorLayout>(R.id.upgrade_container).animate().alpha(0f)
            .withEndAction { showUpgradeContainer(this) }
        val container = findViewById<FrameLayout>(
            R.id.button_container
        )
        if (container != null) {
            val button = container.findViewById<Button>(R.id.button)
            button.animate().alpha(0f).setDuration(100)
            container.animate().scaleY(0f).setDuration(200)
        }
        findViewById<CollapsingToolbarLayout>(
            R.id.collapsingToolbarLayout
        ).animate().alpha(0f).setDuration(300)
        findViewById<TextView>(
            R.id.subtitle_text
        ).animate().scaleY(0f).alpha(0f).setDuration(200)
        findViewById<FrameLayout>(
            R.id.onboarding_fragment_container
        ).animate().alpha(0f).withEndAction { showFragmentContainer(this) }.setDuration(400)
        ViewVisibility.hide(findViewById<TextView>(R.id.info))
        ViewVisibility.hide(findViewById<TextView>(R.id.maybe_later))
    }

    private fun showUpgradeContainer(activity: OnBoardingActivity) {
        activity.findViewById<CoordinatorLayout>(
            R.id.upgrade_container
        ).animate().alpha(1f).withEndAction { advanceStep(activity) }.setDuration(100)
    }

    /**
     * Moves to the next enum value, e.g. SETTINGS (0) to UPGRADE (1), or UPGRADE to DONE (2); past
     * the last value nothing happens.
     */
    private fun advanceStep(activity: OnBoardingActivity) {
        val ordinal = activity.currentStep.ordinal + 1
        if (OnBoardingStep.values().size > ordinal) {
            activity.goToStep(OnBoardingStep.values()[ordinal])
        }
    }

    private fun showFragmentContainer(activity: OnBoardingActivity) {
        activity.findViewById<FrameLayout>(
            R.id.onboarding_fragment_container
        ).animate().alpha(1f).setDuration(200)
    }

    /**
     * The SETTINGS event is logged only the first time, guarded by a preference flag that is set
     * before logging.
     */
    private fun showMeasurementsStep() {
        val title = getString(R.string.body_measurements)
        val info = getString(R.string.body_measurements_info)
        setOnBoardingPageTitle(title, info)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.onboarding_fragment_container, MeasurementsFragment())
        transaction.commitAllowingStateLoss()
        if (!PreferenceKeys.premiumStore().isOnboardingSettingsDone(this, false)) {
            PreferenceKeys.premiumStore().setOnboardingSettingsDone(this, true)
            UsageTracker.logOnboardingEvent(UsageTracker.OnboardingEvent.SETTINGS)
        }
    }

    /**
     * The maybe-later link goes through onSupportNavigateUp, which only runs animateOut and so
     * moves on to DONE without a purchase.
     */
    private fun showUpgradeStep() {
        upgradeListFragment = UpgradeFragment(this, this)
        showButtonContainer()
        val maybeLater = findViewById<TextView>(R.id.maybe_later)
        ViewVisibility.show(maybeLater)
        maybeLater.animate().alpha(1f).setDuration(300)
        maybeLater.setOnClickListener { view: View? ->
            onSupportNavigateUp()
        }
        // Once the activity is finishing, no fragment transaction is made, though the button and
        // maybe-later link above are already set up.
        if (isFinishing) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Four animations are given: enter and exit for this replace, and their reverse for a pop.
        // The transaction is not added to the back stack, so only the first pair plays.
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        transaction.replace(R.id.onboarding_fragment_container, upgradeListFragment)
        transaction.commitAllowingStateLoss()
    }

    private fun showButtonContainer() {
        val container = findViewById<FrameLayout>(
            R.id.button_container
        )
        if (container != null) {
            container.animate().scaleY(1f).setDuration(200)
            val button = container.findViewById<Button>(R.id.button)
            button.animate().alpha(1f).setDuration(100)
        }
    }

    /**
     * currentStep is set before dispatch, so the step handlers and any callbacks they trigger
     * already see the new step.
     */
    private fun goToStep(next: OnBoardingStep) {
        currentStep = next
        when (next) {
            OnBoardingStep.SETTINGS -> showMeasurementsStep()
            OnBoardingStep.UPGRADE -> showUpgradeStep()
            OnBoardingStep.DONE -> completeOnboarding()
        }
    }

    /**
     * Back never leaves directly; it advances the flow. Back on SETTINGS goes to UPGRADE, and back
     * on UPGRADE finishes onboarding.
     */
    override fun onBackPressed() {
        animateOut()
    }

    override fun onSupportNavigateUp(): Boolean {
        animateOut()
        // Returns false after starting the transition; only completeOnboarding closes the
        // activity.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        val myToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(myToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // WELCOME is logged only on the first creation, using the same set-then-log flag pattern
        // as the other events.
        if (!PreferenceKeys.premiumStore().isOnboardingWelcomeTracked(this, false)) {
            PreferenceKeys.premiumStore().setOnboardingWelcomeTracked(this, true)
            UsageTracker.logOnboardingEvent(UsageTracker.OnboardingEvent.WELCOME)
        }
        findViewById<Button>(R.id.button).setOnClickListener { button: View? -> onButtonClicked(this, button) }
        // Begins at SETTINGS, the first enum value, which currentStep already holds; the goToStep
        // call shows its page.
        goToStep(OnBoardingStep.values()[0])
    }

    /**
     * Sets up the main button for a direct purchase and hides the trial info. With REVENUECAT, the
     * label gets the lifetime product's price: "Upgrade" and "4.99" give "Upgrade 4.99". If
     * offerings are not loaded, showErrorState disables the button instead. Other stores keep the
     * plain label.
     */
    override fun showUpgradeButton() {
        val info = findViewById<TextView>(R.id.info)
        ViewVisibility.hide(info)
        findViewById<Button>(R.id.button)
            .setText(getString(R.string.upgrade))
        if (StepsApp.purchaseProvider === StoreType.REVENUECAT) {
            val offerings = StepsApp.offerings
            if (offerings != null) {
                val title = String.format(
                    "%s %s",
                    *arrayOf(
                        getString(R.string.upgrade),
                        offerings.current?.lifetime?.product?.price!!
                    )
                )
                findViewById<Button>(R.id.button)
                    .text = title
            } else {
                showErrorState()
            }
        }
    }

    /**
     * Sets up the trial version: the info line is shown and the button is labelled as a free
     * trial. With REVENUECAT, the monthly trial product's price fills the trial_info text. When
     * there is no monthly trial offering, the error state is shown instead.
     */
    override fun showTrialButton() {
        val info = findViewById<TextView>(R.id.info)
        ViewVisibility.show(info)
        val buttonContainer = findViewById<FrameLayout>(
            R.id.button_container
        )
        val button = buttonContainer.findViewById<Button>(R.id.button)
        button.text = getString(R.string.start_free_trial)
        if (StepsApp.purchaseProvider === StoreType.REVENUECAT) {
            val purchaseHelper = PurchaseManager.helper
            var priceLabel: String? = null
            if (purchaseHelper.getMonthlyTrialOffering() != null) {
                val offering = purchaseHelper.getMonthlyTrialOffering()
                priceLabel = offering?.monthly?.product?.price
                if (priceLabel == null) {
                    completeOnboarding()
                }
                info.text = getString(R.string.trial_info, priceLabel)
            } else {
                showErrorState()
            }
        }
    }

    /**
     * Greys out and disables the main button and replaces the info text with the error string; in
     * this class, only scheduleFailureResult makes the button clickable again.
     */
    private fun showErrorState() {
        val button = findViewById<Button>(R.id.button)
        if (button != null) {
            button.background = ContextCompat.getDrawable(
                button.context,
                R.drawable.background_button_round_deactivated
            )
            button.isClickable = false
            val buttonText = button.findViewById<Button>(R.id.button)
            buttonText?.setTextColor(
                ContextCompat.getColor(
                    button.context,
                    R.color.ST_grey
                )
            )
        }
        findViewById<TextView>(R.id.info).text =
            getString(R.string.Error)
    }

    override fun onNotPro() {
        super.onNotPro()
        scheduleFailureResult()
    }

    /**
     * Acts only on the upgrade step. After 2 s, the spinner gives way to a close icon. 1 s later
     * the button gets back its normal background, black text and clickability, the icon is hidden,
     * and the fragment configures the button again, 3 s after the callback in total.
     */
    private fun scheduleFailureResult() {
        if (currentStep != OnBoardingStep.UPGRADE) return
        val activity = this
        Handler(Looper.getMainLooper()).postDelayed({
            val progressBar =
                activity.findViewById<ProgressBar?>(R.id.progress)
            progressBar?.let { ViewVisibility.hide(it) }
            val resultView =
                activity.findViewById<AppCompatImageView?>(R.id.result)
            if (resultView != null) {
                ViewVisibility.show(resultView)
                resultView.setImageResource(R.drawable.ic_close_24dp)
            }
            Handler(Looper.getMainLooper()).postDelayed({
                val upgradeButton =
                    activity.findViewById<Button?>(R.id.button)
                if (upgradeButton != null) {
                    upgradeButton.background = ContextCompat.getDrawable(
                        upgradeButton.findViewById<Button>(R.id.button).context,
                        R.drawable.background_button_round
                    )
                    upgradeButton.setTextColor(
                        ContextCompat.getColor(
                            upgradeButton.findViewById<Button>(R.id.button).context,
                            R.color.ST_black
                        )
                    )
                    upgradeButton.isClickable = true
                }
                val result =
                    activity.findViewById<AppCompatImageView?>(R.id.result)
                result?.let { ViewVisibility.hide(it) }
                activity.upgradeListFragment.configureButton()
            }, 1000)
        }, 2000)
    }

    override fun onProConfirmed() {
        super.onProConfirmed()
        scheduleSuccessResult()
    }

    /**
     * Acts only on the upgrade step. After 1 s, the spinner gives way to a check mark; 2 s later,
     * animateOut moves on to DONE, which completes onboarding.
     */
    private fun scheduleSuccessResult() {
        if (currentStep != OnBoardingStep.UPGRADE) return
        val activity = this
        Handler(Looper.getMainLooper()).postDelayed({
            val progressBar =
                activity.findViewById<ProgressBar?>(R.id.progress)
            progressBar?.let { ViewVisibility.hide(it) }
            val resultView =
                activity.findViewById<AppCompatImageView?>(R.id.result)
            if (resultView != null) {
                ViewVisibility.show(resultView)
                resultView.setImageResource(R.drawable.ic_check)
            }
            Handler(Looper.getMainLooper()).postDelayed({
                activity.animateOut()
            }, 2000)
        }, 1000)
    }

    /**
     * On the upgrade step, the button is disabled and blanked and the spinner shown before
     * buyProduct starts the purchase, so the button cannot be pressed twice meanwhile; the result
     * callbacks later restore it or move on. On any other step, a press advances the flow.
     */
    private fun onButtonClicked(
        activity: OnBoardingActivity,
        v: View?
    ) {
        when (activity.currentStep) {
            OnBoardingStep.UPGRADE -> {
                val actionButton = activity.findViewById<Button>(R.id.button)
                actionButton.background = ContextCompat.getDrawable(
                    actionButton.context,
                    R.drawable.background_button_round_deactivated
                )
                actionButton.setClickable(false)
                actionButton.text = ""
                ViewVisibility.show(activity.findViewById<ProgressBar>(R.id.progress))
                activity.showUpgradeList()
            }
            else -> activity.animateOut()
        }
    }

    /**
     * Saves the finished flag on the local user before closing; the DONE event is logged only
     * once, guarded by its flag.
     */
    private fun completeOnboarding() {
        val user = localUser
        user.setOnboardingFinished()
        user.saveLocalUserState(applicationContext)
        if (!PreferenceKeys.premiumStore().isOnboardingFinishedTracked(this, false)) {
            PreferenceKeys.premiumStore().setOnboardingFinishedTracked(this, true)
            UsageTracker.logOnboardingEvent(UsageTracker.OnboardingEvent.DONE)
        }
        finish()
    }

    /**
     * An empty subtitle is collapsed and faded out, and the view is hidden only when that
     * animation ends. A non-empty subtitle is made visible first and then animated open.
     */
    override fun setOnBoardingPageTitle(title: String, subtitle: String) {
        val collapsingToolbarLayout =
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        collapsingToolbarLayout.title = title
        collapsingToolbarLayout.animate().alpha(1f)
        if (subtitle.isEmpty()) {
            findViewById<TextView>(R.id.subtitle_text).animate().scaleY(0f).alpha(0f)
                .withEndAction { hideSubtitle(this) }
        } else {
            val subtitleText = findViewById<TextView>(R.id.subtitle_text)
            subtitleText.text = subtitle
            ViewVisibility.show(subtitleText)
            subtitleText.animate().scaleY(1f).alpha(1f)
        }
    }

    private fun hideSubtitle(activity: OnBoardingActivity) {
        ViewVisibility.hide(activity.findViewById<TextView>(R.id.subtitle_text))
    }

    private fun showUpgradeList() {
        upgradeListFragment.buyProduct(this)
    }

    private enum class OnBoardingStep {
        SETTINGS, UPGRADE, DONE
    }

    /**
     * Callers start onboarding with this intent, which carries no extras.
     */
    companion object Launcher {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, OnBoardingActivity::class.java)
        }
    }
}
