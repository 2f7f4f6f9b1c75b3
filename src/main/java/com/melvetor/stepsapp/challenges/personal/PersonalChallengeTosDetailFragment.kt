/*
 * Shows a bottom sheet where the user must accept the terms before joining a challenge. A
 * `TeamViewModel` is built from the challenge stored in the arguments by `newInstance`, and the
 * fragment observes its `canJoin`, `tosAccepted` and `tintColor` values. Toggling the switch only
 * reports the new state to the view model; the switch and the join button's clickability then
 * follow the `tosAccepted` value it publishes. Join button clicks are forwarded to the listener
 * given to `setListener`, and the underlined terms and privacy texts open their pages through
 * intents.
 */
package com.melvetor.stepsapp.challenges.personal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import app.account.AccountApiFactory
import app.challenges3.Challenge
import app.team.viewmodel.TeamViewModel
import app.team.viewmodel.TeamViewModelFactory
import app.util.AppVersionProviderImpl
import app.util.Launcher
import app.util.setButtonColors
import app.util.setGreyButtonColors
import app.util.tintSwitchMaterial
import config.ApiConfig
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.settings.TermsOfServiceActivity

class PersonalChallengeTosDetailFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onJoin()
    }

    /**
     * The tint is cached so that `updateJoinButton` can reapply it whenever clickability changes,
     * not only when the tint itself changes.
     */
    private var tintColor: Int? = null

    /*==============================================================================================
     * Members
     *============================================================================================*/

    private val viewModel: TeamViewModel by viewModels {
        // The factory runs on first access to `viewModel`, which is in `onViewCreated`.
        // `teamConfig` is null unless the fragment was created through `newInstance`.
        val app = StepsApp.getInstance()
        TeamViewModelFactory(app,
            accountApi = AccountApiFactory.createAccountApi(
                StepsApp.getInstance(), AppVersionProviderImpl(),
                ApiConfig()
            ),
            teamConfig = arguments?.getParcelable(ARG_CHALLENGE)
        )
    }

    /**
     * The listener is held only in memory. If the fragment is recreated, it is null and join
     * clicks do nothing until `setListener` is called again.
     */
    private var listener: Listener? = null

    /*==============================================================================================
     * Callbacks
     *============================================================================================*/

    private fun onCanJoinChanged(canJoin: Boolean?) {
        val joinButton = requireView().findViewById<MaterialButton>(ViewIds.joinButton)
        // Only an explicit true shows the button; false or a null value hides it.
        joinButton?.visibility = if (canJoin == true) View.VISIBLE else View.GONE
    }

    private fun onJoinClicked(view: View) {
        listener?.onJoin()
    }

    private fun onTermsClicked(view: View) {
        // When acceptance is false or unknown, the terms page is opened as a web page; otherwise
        // the in-app terms screen is shown.
        if (StepsApp.getInstance().accountManager.isTermsAccepted != true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms-of-service"))
            Launcher.startOrFallback(requireContext(), intent)
        } else {
            TermsOfServiceActivity.start(activity)
        }
    }

    private fun onPrivacyClicked(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy/?app=true&os=android"))
        Launcher.startOrFallback(requireContext(), intent)
    }

    private fun onTosAcceptedChanged(tosAccepted: Boolean) {
        // Setting `isChecked` to a different value fires the switch's change listener, which sends
        // the same state back through `changeTosState`.
        requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView)?.isChecked = tosAccepted
        // Clickability doubles as the enabled marker that `updateJoinButton` reads to choose its
        // colors.
        requireView().findViewById<MaterialButton>(ViewIds.joinButton)?.isClickable = tosAccepted

        updateJoinButton()
    }

    private fun onTosSwitchChanged(buttonView : CompoundButton, isChecked : Boolean) {
        viewModel.changeTosState(isChecked)
    }

    private fun onTintColorChanged(tintColor: Int?) {
        this.tintColor = tintColor
        updateJoinButton()
    }

    /**
     * This must run after `isClickable` changes, because the colors are derived from it: tinted
     * when clickable, grey otherwise.
     */
    private fun updateJoinButton() {
        val button = requireView().findViewById<MaterialButton>(ViewIds.joinButton)
        if (button?.isClickable == true) {
            button.setButtonColors(tintColor)
        } else {
            button.setGreyButtonColors()
        }

        requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView)
            .tintSwitchMaterial(tintColor)
    }

    /*==============================================================================================
     * Public interface
     *============================================================================================*/

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    companion object {

        /**
         * @param challenge the challenge handed to the view model
         * @return a new instance of [PersonalChallengeTosDetailFragment]
         */
        fun newInstance(challenge: Challenge): PersonalChallengeTosDetailFragment {
            return PersonalChallengeTosDetailFragment().apply {
                // The view model factory reads the challenge from these arguments, so the fragment
                // should be created only through this method.
                arguments = Bundle().apply {
                    putParcelable(ARG_CHALLENGE, challenge)
                }
            }
        }

        private const val ARG_CHALLENGE = "arg_challenge"
    }

    /*==============================================================================================
     * BottomSheetDialogFragment
     *============================================================================================*/

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // `false` leaves attaching the view to the dialog's container.
        return inflater.inflate(R.layout.fragment_challenge_personal_tos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use `viewLifecycleOwner`, so they stop when the view is destroyed even if the
        // fragment lives on.
        viewModel.canJoin.observe(viewLifecycleOwner, this::onCanJoinChanged)

        requireView().findViewById<MaterialButton>(ViewIds.joinButton)?.setOnClickListener(::onJoinClicked)

        val termsOfServiceText = SpannableString(getString(R.string.terms_of_service))
        // The underline spans the whole string.
        termsOfServiceText.setSpan(UnderlineSpan(), 0, termsOfServiceText.length, 0)
        requireView().findViewById<MaterialTextView>(ViewIds.termsOfServiceView)?.text = termsOfServiceText
        requireView().findViewById<MaterialTextView>(ViewIds.termsOfServiceView)?.setOnClickListener(::onTermsClicked)

        val privacyText = SpannableString(getString(R.string.privacy_policy))
        privacyText.setSpan(UnderlineSpan(), 0, privacyText.length, 0)
        requireView().findViewById<MaterialTextView>(ViewIds.privacyPolicyView)?.text = privacyText
        requireView().findViewById<MaterialTextView>(ViewIds.privacyPolicyView)?.setOnClickListener(::onPrivacyClicked)

        // The join button starts unclickable while the switch is off, before any `tosAccepted`
        // value arrives.
        if (requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView)?.isChecked == false) {
            requireView().findViewById<MaterialButton>(ViewIds.joinButton)?.isClickable = false
        }

        viewModel.tosAccepted.observe(viewLifecycleOwner, this::onTosAcceptedChanged)
        // Switch changes go to the view model; the button updates only through the `tosAccepted`
        // observer.
        requireView().findViewById<SwitchMaterial>(ViewIds.termsOfServiceSwitchView)?.setOnCheckedChangeListener { buttonView, isChecked ->
            this.onTosSwitchChanged(buttonView, isChecked)
        }
        viewModel.tintColor.observe(viewLifecycleOwner, this::onTintColorChanged)
        // Applies colors once immediately, using a null tint until `tintColor` delivers a value.
        updateJoinButton()
    }

}
