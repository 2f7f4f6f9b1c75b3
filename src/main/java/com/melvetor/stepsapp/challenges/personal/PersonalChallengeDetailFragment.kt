/*
 * Shows the detail panel for a personal challenge. A view model that holds the current challenge
 * supplies the current value, goal, progress, progress icon and footer through LiveData. updateUi
 * draws the rest straight from the challenge: the action button, the sponsor banner, the status
 * line and the reward container. The host passes the challenge and a details flag through setters,
 * which store them in fields and apply them only while the fragment is added. onViewCreated copies
 * the stored challenge into the view model and then calls updateUi. Button taps go to the host's
 * Listener, and reward and sponsor links open as external VIEW intents through
 * Launcher.startOrFallback.
 */
package com.melvetor.stepsapp.challenges.personal

import android.app.Application
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.view.chart.CircularChartView
import app.util.Launcher
import app.util.DateUtil
import app.util.setButtonBackgroundColor
import app.util.hide
import app.util.show
import app.ranking.reachedGoal
import app.challenges3.Challenge
import app.challenges3.Sponsor
import app.challenges3.isActive
import app.challenges3.isJoinedWithProgress
import app.challenges3.isEnded
import kotlin.math.abs
import timber.log.Timber

class PersonalChallengeDetailFragment : Fragment() {

  /**
   * The host's callbacks for the single action button. updateUi decides which of the two the
   * button triggers, based on the challenge's state.
   */
  interface Listener {
    fun onJoinRequested()
    fun onInvite()
  }

  /**
   * The factory looks up, by reflection, a constructor that takes an Application. A view model
   * class without that constructor makes getConstructor throw NoSuchMethodException.
   */
  private val viewModel by viewModels<PersonalChallengeDetailViewModel> {
    // The view model is built with the application instance as its only constructor argument
    object : ViewModelProvider.Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>): T =
          modelClass.getConstructor(Application::class.java).newInstance(StepsApp.getInstance())
    }
  }
  private var listener: Listener? = null
  /**
   * The challenge is kept here so that it is still available when the view is created, since the
   * view model only receives it in onViewCreated.
   */
  private var challenge: Challenge? = null
  /**
   * Only true shows the details card, so null and false both hide it.
   */
  private var detailsVisible: Boolean? = false

  //region Public Interface ==================================================

  fun setChallenge(challenge: Challenge?) {
    this.challenge = challenge
    // When the fragment is not added, the value only waits in the field, and onViewCreated passes
    // it on later.
    if (isAdded) {
      viewModel.challenge = challenge
      updateUi()
    }
  }

  fun setListener(listener: Listener?) {
    this.listener = listener
  }

  fun setDetailsVisible(visible: Boolean?) {
    detailsVisible = visible
    if (isAdded) {
      updateUi()
    }
  }

  //endregion

  //region Public API =======================================================

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_challenge_personal_detail, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The view model receives the stored challenge before any observers are attached.
    viewModel.challenge = challenge

    // The observers are bound to viewLifecycleOwner, so they stop delivering updates once the view
    // is destroyed.
    viewModel.currentValue.observe(viewLifecycleOwner) { updateCurrentValue(it) }
    viewModel.goal.observe(viewLifecycleOwner) { updateGoal(it) }
    viewModel.progress.observe(viewLifecycleOwner) { updateProgress(it) }
    viewModel.progressIcon.observe(viewLifecycleOwner) { updateProgressIcon(it) }
    viewModel.footer.observe(viewLifecycleOwner) { updateFooter(it) }

    // This click listener is set only once. Whether its container is visible is decided at the end
    // of updateUi.
    requireView().findViewById<MaterialButton>(ViewIds.rewardButton).setOnClickListener {
        openRewardLink()
    }
    updateUi()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  //endregion

  //region Implementation ===================================================

  private fun updateCurrentValue(value: String?) {
      requireView().findViewById<MaterialTextView>(ViewIds.currentValueTextView).text = value
  }

  private fun updateGoal(goal: String?) {
      requireView().findViewById<AppCompatTextView>(ViewIds.goalTextView).text = goal
  }

  private fun updateProgress(progress: Double?) {
      val progressChart =
          requireView().findViewById<CircularChartView>(ViewIds.progressChartView)
    // The view model must emit a non-null progress. The value is passed on with animation turned
    // on.
    progressChart.setProgressAnimated(progress!!, true)
  }

  private fun updateProgressIcon(resId: Int?) {
      val progressIcon =
          requireView().findViewById<AppCompatImageView>(ViewIds.progressIconImageView)
    // A non-null drawable resource id is required here as well.
    progressIcon.setImageResource(resId!!)
  }

  private fun updateFooter(footer: String?) {
      requireView().findViewById<AppCompatTextView>(ViewIds.footerTextView).text = footer
      // The footer is hidden when it is null, empty or only whitespace, so "  " hides it just as
      // null does.
      requireView().findViewById<AppCompatTextView>(ViewIds.footerTextView).isVisible =
    !footer.isNullOrBlank()
  }

  private fun openRewardLink() {
    // Each missing piece ends the method quietly: no challenge, no first result, or no bonus link.
    challenge ?: return
    val achievement = challenge!!.firstResultOn() ?: return
    val bonusLink = achievement.bonusLink ?: return
    val uri = Uri.parse(bonusLink) ?: return
    val intent = Intent(Intent.ACTION_VIEW, uri)

    // The VIEW intent is wrapped in a chooser titled with the challenge title, and
    // Launcher.startOrFallback decides how to handle it if nothing can open it.
    val shareIntent = Intent.createChooser(intent, challenge?.title)

    Launcher.startOrFallback(requireContext(), shareIntent)
  }

  private fun applyActionButtonColor(color: Int?) {
    val actionButton = requireView().findViewById<MaterialButton>(ViewIds.actionButton)
    // A null color is passed on unchanged when the challenge has no tint.
    actionButton.setButtonBackgroundColor(color)
  }

  private fun updateUi() {
    val achievement = challenge?.firstResultOn()
    val sponsor = achievement?.sponsor

    // The tint is stored without a leading '#', so "FF8800" becomes "#FF8800". A string that
    // Color.parseColor cannot read makes it throw IllegalArgumentException.
    val baseColor = if (!challenge?.tintColor.isNullOrEmpty()) {
      Color.parseColor("#${challenge?.tintColor}")
    } else {
      null
    }
    applyActionButtonColor(baseColor)

    // Active is checked first, so a challenge that is both active and joined with progress shows
    // Join. Every branch replaces the click listener, so repeated updateUi calls never stack
    // handlers.
    if (challenge?.isActive == true) {
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).show()
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).text =
            getString(R.string.challenge_join)
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).setOnClickListener {
        listener?.onJoinRequested()
      }
    } else if (challenge?.isJoinedWithProgress == true) {
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).show()
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).text =
            getString(R.string.challenge_invite)
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).setOnClickListener {
        listener?.onInvite()
      }
    } else {
        requireView().findViewById<MaterialButton>(ViewIds.actionButton).hide()
    }

    // The container is shown fully transparent, and it fades in only after Picasso finishes
    // loading the ad image.
    if (sponsor != null) {
        requireView().findViewById<View>(ViewIds.sponsorContainer).show()
        requireView().findViewById<View>(ViewIds.sponsorContainer).alpha = 0f
      val url = sponsor.adImageUrl
      Picasso.get()
          .load(url)
          .into(requireView().findViewById<AppCompatImageView>(ViewIds.sponsorImage),
                object : Callback {
                  override fun onSuccess() {
                      // The view is read as nullable because the callback can arrive after the
                      // view has been destroyed.
                      view?.findViewById<View>(ViewIds.sponsorContainer)
                          ?.animate()?.alpha(1f)?.setDuration(500)
                  }

                  override fun onError(exc: Exception?) {
                    // If loading fails, the error is only logged, and the container stays at alpha
                    // 0.
                    exc?.let { Timber.e(it) }
                  }
                })
        requireView().findViewById<View>(ViewIds.sponsorContainer).setOnClickListener {
        onSponsorClick(sponsor)
      }
    } else {
      // The old image and click listener are cleared so that a previous sponsor does not remain
      // when the challenge changes.
      val sponsorContainer = requireView().findViewById<View>(ViewIds.sponsorContainer)
      sponsorContainer.hide()
        requireView().findViewById<AppCompatImageView>(ViewIds.sponsorImage).setImageResource(0)
        requireView().findViewById<View>(ViewIds.sponsorContainer).setOnClickListener(null)
    }

    // When the flag is not true, the details card is hidden and everything below is skipped.
    if (detailsVisible != true) {
      requireView().findViewById<CardView>(ViewIds.personalDetailsView).hide()
      return
    }

    requireView().findViewById<CardView>(ViewIds.personalDetailsView).show()
      requireView().findViewById<CircularChartView>(ViewIds.progressChartView).lineWidth =
          CircularChartView.LineWidth.normal
    val end = challenge?.end
    // The sign is dropped, so a day difference of -3 and one of 3 both give 3.
    val diffToEnd = end?.let { abs(DateUtil.dayDifference(it)) }
    // The goal is checked against today's interval. Without a first result, it counts as not
    // reached.
    val isGoalAchieved = achievement?.let { it.reachedGoal(DayInterval.getToday()) } ?: false
      // hideLink is true when the first result has a non-empty bonus link.
      val hideLink = !achievement?.bonusLink.isNullOrEmpty()
    // The status line is chosen in this order: goal reached (green check and "completed"), ended
    // (grey text with no icon), a known end date (grey countdown with a clock icon), and otherwise
    // the text is hidden.
    if (isGoalAchieved) {
      val completedColor = ContextCompat
          .getColor(requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).context,
                    R.color.ST_green)
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).isVisible = true
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).setImageResource(R.drawable.ic_check)
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).imageTintList =
            ColorStateList.valueOf(completedColor)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).isVisible = true
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView)
            .setTextColor(completedColor)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).text =
            requireView().findViewById<MaterialTextView>(ViewIds.completedTextView)
                .context.getString(R.string.challenge_completed)
    } else if (challenge?.isEnded == true) {
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).isVisible = true
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).isVisible = false
      val textColor = ContextCompat.getColor(
          requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).context,
          R.color.ST_grey)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView)
            .setTextColor(textColor)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).text =
            requireView().findViewById<MaterialTextView>(ViewIds.completedTextView)
                .context.getString(R.string.challenge_ended)
    } else if (diffToEnd != null) {
      val textColor = ContextCompat.getColor(
          requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).context,
          R.color.ST_grey)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView)
            .setTextColor(textColor)
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).text =
            requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).context.run {
                // A difference of 0 shows the "today" string. Otherwise the value is both the
                // plural quantity and the format argument, so 4 selects the days_left form for 4
                // and inserts 4.
                if (diffToEnd == 0) getString(R.string.today) else resources.getQuantityString(R.plurals.days_left, diffToEnd, diffToEnd)
            }
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon)
            .setImageResource(R.drawable.ic_icontime)
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).imageTintList =
            ColorStateList.valueOf(textColor)
        requireView().findViewById<AppCompatImageView>(ViewIds.completedIcon).isVisible = true
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).isVisible = true
    } else {
        requireView().findViewById<MaterialTextView>(ViewIds.completedTextView).isVisible = false
    }

      // This writes the challenge's own footer directly, alongside the view model's footer
      // observer, but it does not change the footer's visibility.
      requireView().findViewById<AppCompatTextView>(ViewIds.footerTextView).text =
          challenge?.footer
      // The reward container appears only when the goal is reached today and a bonus link exists,
      // which are the same conditions openRewardLink needs to do anything.
      requireView().findViewById<LinearLayout>(ViewIds.rewardContainer).isVisible = isGoalAchieved && hideLink
  }

  private fun onSponsorClick(sponsor: Sponsor) {
    // A null or empty sponsor link makes the click do nothing.
    if (sponsor.linkUrl.isNullOrEmpty()) {
      return
    }
    val link = sponsor.linkUrl
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(link))
    Launcher.startOrFallback(requireContext(), i)
  }

  //endregion
}
