/*
 * Shows one team of a challenge in a bottom sheet and lets the user join or leave it. The
 * companion invoke stores the challenge, team and invite hash in plain fields. On a fresh start
 * onViewCreated copies them into the view model; after recreation it reads them back from it. It
 * then binds each LiveData to its view and calls refresh. Join and leave clicks go to the Listener
 * given through setListener. The showTos and tosAccepted observers both set the join button's
 * clickable flag, and applyTint greys that button whenever it is not clickable, so both observers
 * rerun applyTint.
 */
package com.melvetor.stepsapp.challenges.team

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import app.challenges3.Challenge
import app.challenges3.Team
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.detail.ChallengeShowAllTeamsActivity
import com.melvetor.stepsapp.settings.TermsOfServiceActivity
import imagetransform.LogoTransform
import java.text.NumberFormat
import app.util.Launcher
import app.util.ViewVisibility
import app.util.setButtonColors
import app.util.setGreyButtonColors
import app.util.tintSwitchMaterial

class TeamChallengeTeamDetailFragment :
    BottomSheetDialogFragment() {

  /**
   * Receives the join and leave actions; while none is set, both buttons do nothing when clicked.
   */
  interface Listener {
    fun onJoinClicked(team: Team)
    fun onLeaveClicked()
  }

  companion object {
    /**
     * Values are held in fields, not in a Bundle; the setters skip the view model here because the
     * new fragment is not yet added.
     */
    operator fun invoke(challenge: Challenge, team: Team, inviteTeamIdHash: String?, fromInvitation: Boolean = false): TeamChallengeTeamDetailFragment {
      return TeamChallengeTeamDetailFragment().apply {
        setChallenge(challenge)
        setTeam(team)
        setInviteTeamIdHash(inviteTeamIdHash)
        this.fromInvitation = fromInvitation
      }
    }
  }

  /**
   * Scoped to this fragment and built by ViewModelFactoryProducer, it keeps its values across
   * recreation, while the plain fields below start again as null or false.
   */
  private val viewModel: TeamChallengeTeamDetailViewModel by viewModels(
    factoryProducer = ViewModelFactoryProducer
  )

  private var challenge: Challenge? = null
  private var team: Team? = null
  private var inviteTeamIdHash: String? = null
  /**
   * False here can still become true in onViewCreated when the host activity reports an
   * invitation.
   */
  private var fromInvitation = false

  private var listener: Listener? = null

  /**
   * Holds the last colour seen by the second tintColor observer, so the terms observers can retint
   * with it; null until that observer fires.
   */
  private var tintColor: Int? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState:
    Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_challenge_team_team_detail, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // A true passed to invoke is kept; otherwise the flag comes from ChallengeShowAllTeamsActivity
    // when that is the host, and stays false under any other host.
    if (!fromInvitation) {
      if (activity is ChallengeShowAllTeamsActivity) {
        fromInvitation = (activity as ChallengeShowAllTeamsActivity).isFromInvitation
      }
    }
    // These must be set before the observers and the refresh below. A recreated fragment keeps
    // the values already held by the retained view model.
    if (savedInstanceState == null) {
      viewModel.fromInvitation = fromInvitation
      viewModel.challenge = challenge
      viewModel.team = team
      viewModel.inviteTeamIdHash = inviteTeamIdHash
    } else {
      challenge = viewModel.challenge
      team = viewModel.team
      inviteTeamIdHash = viewModel.inviteTeamIdHash
    }

    // Every observer is bound to viewLifecycleOwner, so it runs only while this view exists.
    viewModel.name.observe(
      viewLifecycleOwner,
      {
        name ->

        requireView().findViewById<MaterialTextView>(ViewIds.nameTextView).text = name
      }
    )

    viewModel.description.observe(
      viewLifecycleOwner,
      {
        description ->

        requireView().findViewById<MaterialTextView>(ViewIds.descriptionTextView).text = description

        // Null or blank text hides the view with INVISIBLE, which keeps its space in the layout
        // instead of collapsing it as GONE would.
        if (description.isNullOrBlank()) {
          requireView().findViewById<MaterialTextView>(ViewIds.descriptionTextView).visibility =
            View.INVISIBLE
        } else {
          // Scale and alpha are animated back to 1 before showing; if they are already 1, the
          // animations change nothing.
          requireView().findViewById<MaterialTextView>(ViewIds.descriptionTextView).animate().scaleY(
            1f
          )
          requireView().findViewById<MaterialTextView>(ViewIds.descriptionTextView).animate().alpha(
            1f
          )
          requireView().findViewById<MaterialTextView>(ViewIds.descriptionTextView).visibility =
            View.VISIBLE
        }
      }
    )

    viewModel.footer.observe(
      viewLifecycleOwner,
      {
        footer ->

        requireView().findViewById<MaterialTextView>(ViewIds.footerTextView)?.text = footer
        requireView().findViewById<MaterialTextView>(ViewIds.footerTextView)?.visibility =
          if (footer.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
      }
    )

    viewModel.logoImageUrl.observe(
      viewLifecycleOwner,
      {
        logoImageUrl ->

        Picasso.get().load(logoImageUrl).transform(LogoTransform()).placeholder(
          R.drawable.ic_iconteam
        ).into(requireView().findViewById<AppCompatImageView>(ViewIds.logoImageView))
      }
    )

    viewModel.infoLink.observe(
      viewLifecycleOwner,
      {
        infoLink ->

        requireView().findViewById<MaterialButton>(ViewIds.aboutButton).visibility = if (infoLink
          ?.isNotEmpty()
        ==
          true
        ) {
          View.VISIBLE
        } else {
          View.GONE
        }
      }
    )

    // This first tint observer only tints; the one further down also stores the colour in the
    // field.
    viewModel.tintColor.observe(
      viewLifecycleOwner,
      {
        tintColor ->

        applyTint(tintColor)
      }
    )

    viewModel.canJoin.observe(
      viewLifecycleOwner,
      {
        canJoin ->

        requireView().findViewById<Button>(ViewIds.joinButton).visibility = if (canJoin) View.VISIBLE else View.GONE
      }
    )

    viewModel.canLeave.observe(
      viewLifecycleOwner,
      {
        canLeave ->

        requireView().findViewById<Button>(ViewIds.leaveButton).visibility = if (canLeave) View.VISIBLE else View.GONE
      }
    )

    requireView().findViewById<MaterialButton>(ViewIds.aboutButton).setOnClickListener {
      // Reads the link at click time, and a null link ends the click without starting anything.
      val link = viewModel.infoLink.value ?: return@setOnClickListener

      val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(link)
      }

      Launcher.startOrFallback(requireContext(), intent)
    }

    requireView().findViewById<MaterialButton>(ViewIds.joinButton).setOnClickListener {
      // The team comes from the field, which after recreation is restored from the view model;
      // with no team, the click is ignored.
      val team = this.team ?: return@setOnClickListener

      listener?.onJoinClicked(team)
    }

    requireView().findViewById<MaterialButton>(ViewIds.leaveButton).setOnClickListener {
      listener?.onLeaveClicked()
    }

    // The underline spans from 0 to the full length, with no span flags.
    val termsOfServiceText = SpannableString(getString(R.string.terms_of_service))
    termsOfServiceText.setSpan(
      UnderlineSpan(),
      0,
      termsOfServiceText.length,
      0
    )
    requireView().findViewById<MaterialTextView>(ViewIds.termsOfServiceView)?.text =
      termsOfServiceText
    requireView().findViewById<MaterialTextView>(ViewIds.termsOfServiceView)?.setOnClickListener {
      // Because of the comparison with true, a null answer counts as logged out: logged-out users
      // get the web page, and logged-in users get TermsOfServiceActivity.
      if (StepsApp.getInstance().accountManager.isLoggedIn() != true)  {
        val intent = Intent(Intent.ACTION_VIEW).apply {
          data = Uri.parse("https://company.example/terms-of-service")
        }

        Launcher.startOrFallback(requireContext(), intent)
      } else {
        TermsOfServiceActivity.start(
          activity
        )
      }
    }

    val privacyPolicyText = SpannableString(getString(R.string.privacy_policy))
    privacyPolicyText.setSpan(UnderlineSpan(), 0, privacyPolicyText.length, 0)
    requireView().findViewById<MaterialTextView>(ViewIds.privacyPolicyView)?.text =
      privacyPolicyText
    requireView().findViewById<MaterialTextView>(ViewIds.privacyPolicyView)?.setOnClickListener {
      val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("https://www.company.example/privacy/?app=true&os=android")
      }

      Launcher.startOrFallback(requireContext(), intent)
    }

    // An unchecked switch blocks joining before any terms observer has delivered a value.
    if (!requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).isChecked) requireView().findViewById<MaterialButton>(
      ViewIds.joinButton
    ).isClickable = false

    viewModel.showTos.observe(
      viewLifecycleOwner,
      {
        showTos ->

        requireView().findViewById<LinearLayout>(ViewIds.tosContainer).visibility = if (showTos) View.VISIBLE else View.GONE
        // While the terms section is shown, joining stays blocked until tosAccepted sets the flag
        // again.
        requireView().findViewById<MaterialButton>(ViewIds.joinButton).isClickable =
          !showTos

        // Retints with the stored field, which is still null if no colour has arrived yet.
        applyTint(tintColor = tintColor)
      }
    )

    viewModel.tosAccepted.observe(
      viewLifecycleOwner,
      {
        tosAccepted ->

        requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).isChecked =
          tosAccepted
        requireView().findViewById<MaterialButton>(ViewIds.joinButton).isClickable =
          tosAccepted

        applyTint(tintColor = tintColor)
      }
    )

    viewModel.tintColor.observe(
      viewLifecycleOwner,
      {
        tintColor ->

        applyTint(tintColor = tintColor)

        this.tintColor = tintColor
      }
    )

    // User toggles are reported to changeTosState, and the resulting tosAccepted value is written
    // back to the switch by the observer above.
    requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).setOnCheckedChangeListener { _, isChecked ->
      viewModel.changeTosState(isChecked)
    }

    viewModel.memberCount.observe(
      viewLifecycleOwner,
      {
        memberCount ->

        requireView().findViewById<MaterialTextView>(ViewIds.membersView).text = getString(R.string.challenge_members, NumberFormat.getNumberInstance().format(memberCount))

        // Zero or a negative count hides both the icon and the label.
        if (memberCount > 0) {
          ViewVisibility.show(view?.findViewById(ViewIds.statIcon))
          ViewVisibility.show(view?.findViewById(ViewIds.membersView))
        } else {
          ViewVisibility.hide(view?.findViewById(ViewIds.statIcon))
          ViewVisibility.hide(view?.findViewById(ViewIds.membersView))
        }
      }
    )

    // Gives the buttons their colours before any LiveData value arrives.
    applyTint(tintColor = tintColor)

    // Runs last, so the view model already holds the challenge, team and invite hash when it
    // loads.
    viewModel.refresh()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Always updates the field, but touches the view model only once the fragment is added, because
   * a view model cannot be obtained before the fragment is attached.
   */
  fun setChallenge(challenge: Challenge?) {
    this.challenge = challenge

    if (isAdded) viewModel.challenge = challenge
  }

  fun setInviteTeamIdHash(inviteTeamIdHash: String?) {
    this.inviteTeamIdHash = inviteTeamIdHash

    if (isAdded) viewModel.inviteTeamIdHash = inviteTeamIdHash
  }

  fun setListener(listener: Listener?) {
    this.listener = listener
  }

  fun setTeam(team: Team?) {
    this.team = team

    if (isAdded) viewModel.team = team
  }

  /**
   * Passes tintColor to the extensions even when it is null; the terms switch is tinted whatever
   * the button state.
   */
  private fun applyTint(tintColor: Int?) {
    // Tint the join button according to its clickable state, then tint the terms switch
    if (requireView().findViewById<MaterialButton>(ViewIds.joinButton).isClickable) {
      requireView().findViewById<MaterialButton>(ViewIds.joinButton).setButtonColors(
        tintColor
      )
    } else {
      requireView().findViewById<MaterialButton>(ViewIds.joinButton).setGreyButtonColors()
    }

    requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView).tintSwitchMaterial(
      color = tintColor
    )
  }
}
