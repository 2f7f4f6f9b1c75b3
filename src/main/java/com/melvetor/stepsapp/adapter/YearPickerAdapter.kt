/*
 * Binds a list of YearModel rows to year_picker_item views, each showing a checkbox icon loaded
 * through Picasso, a year label, a two-part progress bar split by the item's percent and a
 * formatted step count. The list is kept by reference, not copied, so later changes by the caller
 * show only once the adapter is notified. Tapping a row sends that row's year value to the
 * OnChooseYearClick callback given at construction.
 */
package com.melvetor.stepsapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import app.util.ThemePalette
import app.year.YearViewHolder
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.model.YearModel
import java.text.NumberFormat
import kotlin.math.max
import kotlin.math.min

class YearPickerAdapter(items: ArrayList<YearModel>, private val context: Context, private val callback: OnChooseYearClick) : RecyclerView.Adapter<YearViewHolder>() {

    /**
     * Same ArrayList the caller passed in, indexed directly by adapter position.
     */
    private val items: ArrayList<YearModel>

    init {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val item = items[position]

        if (item.isChecked) {
            holder.checkedImageView.visibility = View.VISIBLE
        }

        if (item.isChecked) {
            Picasso.get().load(R.drawable.ic_checkbox_checked).into(holder.checkedImageView)
        } else {
            Picasso.get().load(R.drawable.ic_checkbox).into(holder.checkedImageView)
        }

        // the year may hold a string resource id for the "last 12 months" entry
        if (item.year == R.string.history_last12months) {
            holder.yearTextView.text = context.getString(item.year)
        } else {
            holder.yearTextView.text = item.year.toString()
        }

        // both weights are kept strictly inside (0, 1)
        val weightSum = 1f
        holder.progressActiveView.layoutParams = LinearLayout.LayoutParams(
                0,
                DensityUtils.dpToPx(2.0f, context).toInt(),
                min(weightSum - 0.0001f, item.percent))
        holder.progressInactiveView.layoutParams = LinearLayout.LayoutParams(
                0,
                DensityUtils.dpToPx(2.0f, context).toInt(),
                max(0.001f, weightSum - item.percent))
        // For the last-12-months row this passes the string resource id rather than a calendar
        // year, so receivers get that id.
        holder.itemView.setOnClickListener { callback.onYearChosen(item.year) }

        holder.progressActiveView.setBackgroundColor(ThemePalette.forTheme(context).color)

        // NumberFormat.getInstance() groups digits by the default locale, so 12345 shows as
        // "12,345" in an English locale.
        holder.numberOfStepsTextView.text = NumberFormat.getInstance().format(item.steps)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        return YearViewHolder(LayoutInflater.from(context).inflate(R.layout.year_picker_item, parent, false))
    }

    interface OnChooseYearClick {
        fun onYearChosen(year: Int)
    }
}
