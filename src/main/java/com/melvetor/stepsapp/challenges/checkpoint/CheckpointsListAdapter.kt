/*
 * Shows challenge checkpoints as rows with a name, a completed marker when checkedIn is set, and
 * the distance from the user's location when one is known. Callers push data through
 * setCheckpoints and setUserLocation, and each call rebinds every row, so a new location
 * recomputes every distance. Row taps pass through a wrapper made on each bind. The wrapper reads
 * the adapter's listener at tap time, so a listener set after binding still receives taps.
 */
package com.melvetor.stepsapp.challenges.checkpoint

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Checkpoint
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import formatting.DistanceFormatter

class CheckpointsListAdapter : RecyclerView.Adapter<CheckpointsListAdapter.CheckpointViewHolder>() {

    var listener: Listener? = null
    private var checkpoints: List<Checkpoint> = emptyList()
    /**
     * Stays null until setUserLocation supplies a value, and while null every row hides its
     * distance.
     */
    private var userLocation: Location? = null

    override fun onBindViewHolder(
            viewHolder: CheckpointViewHolder,
            position: Int) {
        viewHolder.bind(
                checkpoints[position],
                userLocation,
                object : Listener {
                    override fun onCheckpointSelected(checkpoint: Checkpoint) {
                        // Reads listener when the tap happens, not when the row is bound.
                        listener?.onCheckpointSelected(checkpoint)
                    }
                })
    }

    override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            position: Int): CheckpointViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(
                R.layout.layout_challenge_checkpoint_item,
                viewGroup,
                false)
        return CheckpointViewHolder(view)
    }

    fun setCheckpoints(checkpoints: List<Checkpoint>) {
        this.checkpoints = checkpoints
        notifyDataSetChanged()
    }

    fun setUserLocation(location: Location?) {
        userLocation = location
        // Every location update redraws all rows, because each distance depends on the new
        // position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
            checkpoints.size

    interface Listener {
        fun onCheckpointSelected(checkpoint: Checkpoint)
    }

    class CheckpointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: AppCompatTextView = itemView.findViewById(ViewIds.nameTextView)
        private val completedView: AppCompatTextView = itemView.findViewById(ViewIds.completedTextView)
        private val distanceView: AppCompatTextView = itemView.findViewById(ViewIds.distanceTextView)

        fun bind(
                viewItem: Checkpoint,
                userLocation: Location?,
                listener: Listener) {
            // INVISIBLE rather than GONE keeps the marker's space, so rows don't shift between
            // completed and pending.
            completedView.visibility = if (viewItem.checkedIn != null) View.VISIBLE else View.INVISIBLE
            nameView.text = viewItem.description
            if (userLocation != null) {
                // This Location only carries the checkpoint's coordinates so that distanceTo can
                // be used.
                val location = Location("").apply {
                    latitude = viewItem.location.latitude
                    longitude = viewItem.location.longitude
                }
                // distanceTo returns meters as a Float, and toInt truncates it, so 1234.9 m is
                // formatted as 1234.
                val meters = userLocation.distanceTo(location)
                distanceView.text = DistanceFormatter.format(
                        distanceView.context,
                        meters.toInt()).toText()
                distanceView.visibility = View.VISIBLE
            } else {
                // Without a user location the distance text stays hidden but keeps its space, as
                // the completed marker does.
                distanceView.visibility = View.INVISIBLE
            }

            itemView.setOnClickListener {
                listener.onCheckpointSelected(viewItem)
            }
        }
    }
}
