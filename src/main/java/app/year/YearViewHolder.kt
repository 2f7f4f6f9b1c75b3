/*
 * Holds one year row's views, looked up once when the holder is built so binding code can set them
 * directly.
 */
package app.year

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.melvetor.stepsapp.ViewIds

class YearViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each !! throws at construction if the inflated layout lacks that id.
     */
    val checkedImageView = view.findViewById<AppCompatImageView>(ViewIds.year_is_checked_image_view)!!
    val yearTextView = view.findViewById<TextView>(ViewIds.year_text_view)!!
    val progressActiveView = view.findViewById<View>(ViewIds.progress_view_active_part)!!
    val progressInactiveView = view.findViewById<View>(ViewIds.progress_view_inactive_part)!!
    val numberOfStepsTextView = view.findViewById<TextView>(ViewIds.number_of_steps_text_view)!!
}
