/*
 * Shows a paged list of challenges that have not ended, backed by FindChallengesViewModel. Every
 * onResume asks for the first page, and scrolling near the list end asks for the next page while
 * nothing is loading and more pages exist. The view model's challenges LiveData flows into
 * updateChallenges, which drops ended items, feeds the adapter and toggles the empty-state
 * container. Its loading and error LiveData drive an overlay in the host activity and a snackbar.
 * All observers are registered in onViewCreated against viewLifecycleOwner, so they stop when the
 * view is destroyed.
 */
package com.melvetor.stepsapp.challenges.find

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Challenge
import app.challenges3.isEnded
import app.util.ScrollEndListener
import app.util.ViewVisibility
import com.google.android.material.snackbar.Snackbar
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity

class FindChallengesFragment : Fragment() {
  /**
   * The factory builds the view model reflectively, so the class must expose a public constructor
   * taking exactly an Application, or getConstructor throws on first access to viewModel.
   */
  private val viewModel: FindChallengesViewModel by viewModels {
    object : ViewModelProvider.Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The view model is built with the application as its only constructor argument.
        return modelClass.getConstructor(Application::class.java).newInstance(StepsApp.getInstance())
      }
    }
  }
  /**
   * One adapter lives as long as the fragment and is reattached to each new RecyclerView in
   * setupList.
   */
  private val listAdapter: FindChallengesListAdapter = FindChallengesListAdapter()

  private companion object {
    // A null error is ignored. Otherwise the text falls back from the localized message, to the
    // plain message, to toString, so an exception without messages still shows its class name.
    private fun showError(
      view: View,
      error: Throwable?,
    ) {
      if (error == null) {
        return
      }
      val errorText = error.localizedMessage ?: error.message ?: error.toString()
      Snackbar.make(view, errorText, Snackbar.LENGTH_SHORT).show()
    }

    // Declared as an extension in the companion so it can reach the fragment's private adapter and
    // view.
    private fun FindChallengesFragment.updateChallenges(challenges: List<Challenge>) {
      val filteredChallenges: MutableList<Challenge> = mutableListOf()

      for (challenge in challenges) {
        if (!challenge.isEnded) {
          filteredChallenges.add(challenge)
        }
      }

      listAdapter.submitChallenges(filteredChallenges)

      // Show no challenges content.
      if (filteredChallenges.isEmpty()) {
        // view is null once the fragment's view is destroyed; each step is then skipped rather
        // than failing.
        val noChallengesContainer: FrameLayout? = view?.findViewById(ViewIds.noChallengesContainer)
        noChallengesContainer?.let { container -> ViewVisibility.show(container) }

        val imageView: AppCompatImageView? = noChallengesContainer?.findViewById(ViewIds.noChallengesImage)
        imageView?.let { image ->
          ViewVisibility.show(image)
        }
        // Fades the empty-state image to full opacity over 500 ms; if it is already opaque nothing
        // visibly changes.
        imageView?.animate()
            ?.alpha(1F)
            ?.setDuration(500L)
      } else {
        val noChallengesContainer: FrameLayout? = view?.findViewById(ViewIds.noChallengesContainer)
        noChallengesContainer?.let { container -> ViewVisibility.hide(container) }
      }
    }

    private fun FindChallengesFragment.setLoadingVisible(isLoading: Boolean) {
      // The overlay is looked up in the activity, not in this fragment's view, so it must live in
      // the host layout; when the fragment is detached, activity is null and nothing happens.
      val loadingView: FrameLayout? = activity?.findViewById(ViewIds.loadingView)
      loadingView?.let { it.visibility = if (isLoading) View.VISIBLE else View.GONE }
    }
  }

  private fun openDetail(challenge: Challenge) {
    ChallengeDetailActivity.startWithChallengeId(requireContext(), challenge.idHash)
  }

  /**
   * Setup list and observe live data.
   */
  private fun setupList() {
    val scrollEndListener = ScrollEndListener(threshold = 5)

    val listener: FindChallengesListAdapter.Listener = object : FindChallengesListAdapter.Listener {
      override fun onChallengeClick(challenge: Challenge) {
        openDetail(challenge)
      }
    }

    scrollEndListener.setOnEndReached {
      // Comparing with false means a null loading value, for example before anything has been
      // posted, also blocks the request; together with hasNextPage this keeps repeated scroll-end
      // events from firing duplicate page loads.
      if (viewModel.isLoading().value == false && viewModel.hasNextPage) {
        viewModel.loadNextPage()
      }
    }
    listAdapter.setListener(listener)

    val listView: RecyclerView = requireView().findViewById(ViewIds.list)
    listView.adapter = listAdapter
    listView.addOnScrollListener(scrollEndListener)

    // Every emission replaces the whole adapter content with the filtered list.
    viewModel.challenges.observe(
        viewLifecycleOwner,
        { updateChallenges(it) }
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_challenges_find, container, false)
  }

  override fun onResume() {
    super.onResume()

    // Runs on every return to the foreground, for example after closing a detail screen, so the
    // list restarts from page one.
    viewModel.loadFirstPage()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewModel.isLoading().observe(
        viewLifecycleOwner, { isLoading ->
      setLoadingVisible(isLoading)
    }
    )
    viewModel.error.observe(viewLifecycleOwner, { error ->
      showError(view, error)
    })

    setupList()
  }
}
