/*
 * Shows a bottom sheet with one row per year found in stored day intervals, plus a last-12-months
 * row. Each row has its step total and a relative bar rating. A summary line gives total and
 * average steps. onViewCreated sets up the list and calls loadYears, which fills the rows before
 * the adapter is attached. A chosen year goes to callback, which onAttach takes from the host when
 * it implements the listener. setSelectedYear should run before the view is created so the
 * matching row is marked.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.my.hi.steps.R
import com.raizlabs.android.dbflow.sql.language.SQLite.select
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.adapter.YearPickerAdapter
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.DayInterval_Table
import com.melvetor.stepsapp.model.YearModel
import java.text.NumberFormat
import kotlin.math.max
import app.util.DateUtil
import app.util.StepsQuery
import app.util.ThemePalette
import com.raizlabs.android.dbflow.sql.language.Method

class YearPickerFragment : BottomSheetDialogFragment(), YearPickerAdapter.OnChooseYearClick {
    /**
     * Assigned in onAttach only when the host context implements the listener, so it must be set
     * before a year is chosen.
     */
    lateinit var callback: YearPickerAdapter.OnChooseYearClick
    private lateinit var list: ArrayList<YearModel>
    /**
     * 0 marks the last-12-months row as selected, since that row is flagged when this equals 0.
     */
    private var selectedYear = 0

    private fun loadYears() {
        list.clear()
        val selectedYear = this.selectedYear

        // Distinct years in ascending order, so rows run from oldest to newest.
        val yearQueryList = select(DayInterval_Table.year).distinct()
            .from(DayInterval::class.java)
            .orderBy(DayInterval_Table.year, true)
            .queryList()

        val yearSteps = HashMap<Int, Int>()
        // Sums steps from twelve months before now up to the current UTC time in seconds.
        val last12months = StepsQuery.sumStepsBetweenDates(DateUtil.addMonthsFromNow(-12), DateUtil.nowUtcSeconds())
        // Seeding with the 12-month sum puts all rows on one scale. For example, years of 40000
        // and 120000 with 100000 for the last 12 months give a max of 120000 and ratings 0.33, 1.0
        // and 0.83. If every sum is 0, the floor of 1 makes each rating 0.
        var maxValue = max(last12months, 1)
        var totalSteps = 0
        // First pass: each year sums its steps from that year's start up to the next year's start.
        // Totals and the max are gathered here so that every rating uses the final max.
        yearQueryList.forEach { yearInterval ->
            val steps = StepsQuery.sumStepsBetweenDates(
                DateUtil.yearStartUtc(yearInterval.year),
                DateUtil.yearStartUtc(yearInterval.year + 1)
            )
            totalSteps += steps
            yearSteps[yearInterval.year] = steps
            maxValue = max(maxValue, steps)
        }
        yearQueryList.forEach { yearInterval ->
            val steps = yearSteps[yearInterval.year]!!
            val rating = steps.toFloat() / maxValue
            list.add(YearModel(selectedYear == yearInterval.year, yearInterval.year, steps, rating))
        }

        // last 12 months
        val rating = last12months.toFloat() / maxValue
        // This row passes a string resource id in the year position and is marked selected when
        // selectedYear is 0.
        list.add(YearModel(selectedYear == 0, R.string.history_last12months, last12months, rating))

        // average
        val days = select(Method.count()).from(DayInterval::class.java).longValue()
        // The count of all day-interval rows is used as the number of days. For example, 1,200,000
        // steps over 400 rows gives an average of 3000; with no rows the average is 0 rather than
        // a division by zero.
        val average = if (days > 0) totalSteps.toLong() / days else 0L
        var motivationText = getString(R.string.history_motivation_keepitup)
        // Above 1,000,000 steps shows the impressive text and above 500,000 the great text.
        // Exactly 500,000 keeps the default keep-it-up text.
        if (totalSteps > 1_000_000) {
            motivationText = getString(R.string.history_motivation_impressive)
        } else if (totalSteps > 500_000) {
            motivationText = getString(R.string.history_motivation_great)
        }
        // Formats with the default locale's digit grouping, for example 1,234,567 in an English
        // locale.
        val totalStepsText = NumberFormat.getInstance().format(totalSteps.toLong())
        val averageText = String.format(getString(R.string.average) + " %s", NumberFormat.getInstance().format(average))
        requireView().findViewById<TextView>(ViewIds.info).text =
            "$totalStepsText ${getString(R.string.Steps)}. $motivationText!\n$averageText / ${getString(R.string.day)}"
    }

    override fun onYearChosen(year: Int) {
        callback.onYearChosen(year)
    }

    fun setSelectedYear(year: Int) {
        selectedYear = year
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is YearPickerAdapter.OnChooseYearClick) {
            callback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_year_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(ViewIds.year_list).layoutManager = LinearLayoutManager(context)
        val accentColor = ThemePalette.forTheme(context).accentColor
        requireView().findViewById<TextView>(ViewIds.info).setTextColor(accentColor)

        // Created here and filled by loadYears before the adapter is built, so the adapter
        // receives the loaded rows.
        list = ArrayList()
        loadYears()
        requireView().findViewById<RecyclerView>(ViewIds.year_list).adapter =
            YearPickerAdapter(list, requireContext(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): YearPickerFragment {
            return YearPickerFragment()
        }
    }
}
