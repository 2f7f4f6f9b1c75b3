/*
 * Shows a completed challenge's image, title, description and a tinted share button. A challenge
 * passed to setChallenge is kept in a field and given to the view model in onViewCreated, and also
 * right away if the fragment is already added. onViewCreated observes four LiveData values from
 * the view model and sends each to a helper that finds its view by id. Tapping share starts
 * ShareActivity. The view model is built by a nested factory that reflectively calls the class's
 * Application constructor.
 */
package challenge.success.ui

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.challenges3.Challenge
import app.util.setButtonColors
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.my.hi.steps.R
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.success.ChallengeSuccessViewModel
import com.melvetor.stepsapp.share.ShareActivity

class ChallengeSuccessFragment : Fragment() {

    /**
     * Created lazily on first access, which happens in onViewCreated or in setChallenge once the
     * fragment is added.
     */
    private val viewModel: ChallengeSuccessViewModel by viewModels { ReflectiveViewModelFactory() }

    /**
     * Kept so that a challenge set before the view exists still reaches the view model once
     * onViewCreated runs.
     */
    private var challenge: Challenge? = null
    private fun loadSuccessImage(url: String?) {
        Picasso.get()
            .load(url)
            .placeholder(R.drawable.background_placeholder)
            .into(requireView().findViewById<ImageView>(ViewIds.successImageView))
    }

    private fun showTitle(text: String?) {
        requireView().findViewById<MaterialTextView>(ViewIds.successTitleText).text = text
    }

    private fun showDescription(text: String?) {
        requireView().findViewById<MaterialTextView>(ViewIds.successDescriptionText).text = text
    }

    private fun applyTintColor(tint: Int?) {
        applyTint(tint)
    }

    private fun onShareClicked(view: View) {
        openShare()
    }

    private fun openShare() {
        startActivity(ShareActivity.getStartIntent(activity, -1))
    }

    /**
     * Uses view?. so it does nothing when there is no view, unlike the requireView helpers above,
     * which throw.
     */
    private fun applyTint(tint: Int?) {
        // A null tint gives the theme's accent colour.
        view?.findViewById<MaterialButton>(ViewIds.shareButton)?.setButtonColors(tint)
    }

    fun setChallenge(challenge: Challenge?) {
        this.challenge = challenge
        // Before the fragment is added only the field is stored, because the fragment-scoped view
        // model cannot be reached while the fragment is detached.
        if (isAdded) {
            viewModel.challenge = challenge
            // The colour is stored without '#'. Color.parseColor throws IllegalArgumentException
            // for a string it cannot parse, and that is not caught here.
            val tintColor = challenge?.tintColor?.takeIf { it.isNotEmpty() }?.let { Color.parseColor("#$it") }
            applyTint(tintColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_challenge_success, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.challenge = challenge
        // Tied to viewLifecycleOwner so the observers stop when the view is destroyed and are not
        // stacked when the view is recreated.
        viewModel.imageUrl.observe(viewLifecycleOwner) { loadSuccessImage(it) }
        viewModel.titleText.observe(viewLifecycleOwner) { showTitle(it) }
        viewModel.detailText.observe(viewLifecycleOwner) { showDescription(it) }
        viewModel.tintColor.observe(viewLifecycleOwner) { applyTintColor(it) }
        requireView().findViewById<MaterialButton>(ViewIds.shareButton)
            .setOnClickListener { onShareClicked(it) }
        // Sets the default colour first. A LiveData value is delivered once the view lifecycle
        // starts, which is after this call, so the tintColor observer or a later setChallenge
        // replaces it.
        applyTint(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Builds view models through their single Application constructor.
    private class ReflectiveViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast to T is unchecked. A class with no public constructor taking Application
            // makes getConstructor throw NoSuchMethodException.
            return modelClass
                .getConstructor(Application::class.java)
                .newInstance(StepsApp.getInstance())
        }
    }
}
