/*
 * Shows a challenge's checkpoints in a vertical list. bindChallenge fills the adapter, and the
 * RecyclerView made in onCreateView displays whatever that adapter holds.
 */
package checkpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Challenge
import com.melvetor.stepsapp.challenges.checkpoint.CheckpointsListAdapter

/**
 * Detail part of a checkpoint challenge: the list of its checkpoints.
 */
class CheckpointChallengeDetailFragment : Fragment() {

    /**
     * The adapter is created with the fragment, so bindChallenge works before or after the view
     * exists, and the RecyclerView is given this same adapter.
     */
    private val adapter = CheckpointsListAdapter()
    private var challenge: Challenge? = null

    fun bindChallenge(challenge: Challenge) {
        this.challenge = challenge
        // A challenge with a null checkpoint list is passed on as an empty list.
        adapter.setCheckpoints(challenge.checkpoints ?: emptyList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@CheckpointChallengeDetailFragment.adapter
        }
    }
}
