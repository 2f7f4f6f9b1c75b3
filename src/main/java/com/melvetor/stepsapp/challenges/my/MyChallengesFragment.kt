/*
 * Shows the user's challenges in one RecyclerView built from a ConcatAdapter of header, challenge
 * list and city-dependent footer. onViewCreated derives the city from the challenges manager's
 * region, rebuilds the list and footer adapters for it, and wires refresh, loading and error
 * observers. setupAdapters then attaches the adapter and end-of-scroll paging. onResume and
 * pull-to-refresh load the first page, scrolling near the end loads further pages, and the
 * challenges LiveData both replaces the list and shows or hides the footer.
 */
package com.melvetor.stepsapp.challenges.my

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.challenges3.Challenge
import app.util.ScrollEndListener
import app.util.tintProgressBar
import com.google.android.material.snackbar.Snackbar
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity
import com.melvetor.stepsapp.challenges.find.FindChallengesActivity

class MyChallengesFragment : Fragment() {
    enum class City{
        GRAZ,
        BERLIN
    }

    companion object {}

    private var city: City? = null
    private val challengesManager: ChallengesManager = StepsApp.getInstance().challengesManager
    /**
     * The factory builds the ViewModel by reflection, so the class must have a public constructor
     * taking an Application. Otherwise getConstructor throws.
     */
    private val viewModel: MyChallengesViewModel by viewModels() {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return modelClass.getConstructor(Application::class.java)
                    .newInstance(StepsApp.getInstance())
            }
        }
    }
    /**
     * The city is still null at this point, so these adapters start out for the generic footer.
     * onViewCreated replaces them once the region is known.
     */
    private var listAdapter =  MyChallengesListAdapter(city)
    private val headerAdapter = HeaderAdapter()
    private var footerAdapter = MyChallengesFooterListAdapter(city)
    private var concatAdapter = ConcatAdapter(headerAdapter, listAdapter, footerAdapter)
    private var firstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated under MaterialTheme whatever theme the host activity uses.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.MaterialTheme)
        val localInflater  =  inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.fragment_challenges_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val region = challengesManager.region
        // With the region not supported, the list gets no adapter and no observers. onResume shows
        // the unavailable toast instead.
        if (!challengesManager.isRegionSupported) {
            return
        }

        // "AT" maps to GRAZ and "DE" to BERLIN. Any other supported region gives null, which
        // selects the generic footer.
        city = when (region) {
            "AT" -> {
                City.GRAZ
            }
            "DE" -> {
                City.BERLIN
            }
            else -> null
        }

        // These adapters must be rebuilt before setupAdapters runs, because listeners and
        // observers are attached to these new instances.
        listAdapter = MyChallengesListAdapter(city)
        footerAdapter = MyChallengesFooterListAdapter(city)
        concatAdapter = ConcatAdapter(headerAdapter, listAdapter, footerAdapter)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swiperefresh)?.setOnRefreshListener {
            val accountManager = StepsApp.getInstance().accountManager
            accountManager.refreshUser()
            firstLoad = true
            viewModel.loadFirstPage()
            // The swipe spinner stops at once. Progress is shown by loadingView through the
            // isLoading observer instead.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swiperefresh).isRefreshing = false
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            requireView().findViewById<FrameLayout>(ViewIds.loadingView).visibility = if (isLoading) View.VISIBLE else View.GONE
            // The expression reduces to isLoading || firstLoad. On the first emission animate is
            // true even when isLoading is false; after that it simply follows isLoading.
            listAdapter.animate = isLoading && !firstLoad || firstLoad
            firstLoad = false
            listAdapter.notifyDataSetChanged()
        }

        viewModel.error.observe(viewLifecycleOwner, { error ->
            if (error == null) return@observe
            // The text falls back from localizedMessage to message to toString(), so the Snackbar
            // always has some text.
            val errorMessage = error.localizedMessage ?: error.message ?: error.toString()
            // The Snackbar attaches to the parent fragment's view. Without a parent fragment, or
            // without its view, the error is dropped silently.
            val parent = parentFragment ?: return@observe
            Snackbar.make(parent.view ?: return@observe, errorMessage, Snackbar.LENGTH_SHORT).show()
        })

        setupAdapters()

        requireView().findViewById<ProgressBar>(ViewIds.progressBar).tintProgressBar()
    }

    override fun onDestroyView() {
        // The adapter is detached while the view still exists, before the superclass tears it
        // down.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = null
        super.onDestroyView()
    }

    private fun setupAdapters() {
        val scrollListener = ScrollEndListener(threshold = 5)
        scrollListener.setOnEndReached {
            // Comparing with false also excludes a null value, so no page is requested before
            // isLoading has emitted or while a load is running.
            if (viewModel.isLoading.value == false && viewModel.hasNextPage) {
                viewModel.loadNextPage()
            }
        }

        val listener = object : MyChallengesListAdapter.Listener {
            override fun onChallengeClick(challenge: Challenge) {
                val context = requireContext()
                ChallengeDetailActivity.startWithChallengeId(context, challenge.idHash)
            }
        }

        val footerListener = object : MyChallengesFooterListAdapter.Listener {
            override fun onImageClick(view: ImageView?) {
                openFindChallenges(view)
            }
        }

        val emptyListListener = object : MyChallengesListAdapter.ListenerEmptyList{
            override fun onClick(view: ImageView?) {
                openFindChallenges(view)
            }
        }

        listAdapter.listener = listener
        viewModel.challenges.observe(viewLifecycleOwner) { challenges ->
            listAdapter.challenges = challenges

            // An empty result gives the list adapter its empty-state click handler and removes the
            // footer. A non-empty result appends the footer after the list.
            if(challenges.isEmpty()) {
                listAdapter.emptyListListener = emptyListListener
                concatAdapter.removeAdapter(footerAdapter)
            }else {
                concatAdapter.addAdapter(footerAdapter)
            }
        }

        footerAdapter.listener = footerListener
        // The adapter is attached only after both listeners are set, so the first bind already has
        // them.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = concatAdapter
        requireView().findViewById<RecyclerView>(ViewIds.list).addOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        if (!challengesManager.isRegionSupported) {
            Toast.makeText(requireContext(), R.string.challenges_not_available, Toast.LENGTH_SHORT).show()
        }
        // This runs on every resume, including when the region is unsupported and no observers
        // were registered.
        viewModel.loadFirstPage()
    }

    private fun openFindChallenges(view: ImageView?){
        // The city may be null and the image view may be null; both are passed on unchanged.
        FindChallengesActivity.start(activity as Activity, view, city)
    }
}
