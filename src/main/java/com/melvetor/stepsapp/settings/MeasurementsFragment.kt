package com.melvetor.stepsapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.PersonalSettingsManager
import app.util.PickerConfig
import appstate.PremiumActivity
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.account.LocalUserStore
import com.melvetor.stepsapp.util.OnMeasurmentsChangeListener
import com.melvetor.stepsapp.util.SettingsDialog
import kotlin.math.roundToInt

/**
 * The body measurements of the onboarding: units, gender, height, step length, weight and year of
 * birth (PersonalSettingsManager's rows in SettingsAdapter). Each change is saved to the user at once.
 */
class MeasurementsFragment : Fragment(), OnMeasurmentsChangeListener {
    private lateinit var adapter: SettingsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_settings, container, false) as RecyclerView
        val context = requireContext()
        list.layoutManager = LinearLayoutManager(context)
        adapter = SettingsAdapter(PersonalSettingsManager(context, LocalUserStore.get(context), true), this, context, false)
        list.adapter = adapter
        return list
    }

    private val user: LocalUser get() = LocalUserStore.get(requireContext())

    // The host (settings tab or onboarding) saves its own user on every pause and at the end of the onboarding.
    private fun save(user: LocalUser) {
        LocalUserStore.save(requireContext(), user)
        (requireActivity() as PremiumActivity).localUser = user
        adapter.setUser(user)
    }

    private fun pick(config: PickerConfig, onValue: (Int) -> Unit) {
        SettingsDialog.showNumberPickerDialog(requireActivity(), config, object : SettingsDialog.OnValueSelected {
            override fun onValueSelected(value: Int) = onValue(value)
        })
    }

    // The gender row reports the chosen gender (male = true).
    override fun onGenderChanged(male: Boolean) = save(user.apply { genderMale = male })

    // The units row reports the chosen units (metric = true).
    override fun onUnitsChanged(metric: Boolean) = save(user.apply { this.metric = metric })

    // Height row: centimetres, or inches without metric units.
    override fun onDataReset() {
        val user = user
        pick(PickerConfig.forBodySize(user.height, user.metric)) { value ->
            user.height = if (user.metric) value else (value / 0.393701f).roundToInt()
            save(user)
        }
    }

    // Step length row: the lowest value stands for the automatic step length.
    override fun onDataCleared() {
        val user = user
        val config = PickerConfig.forStepLength(user, requireContext())
        pick(config) { value ->
            user.automaticStepLength = value <= config.toStoredValue(config.minValue)
            if (!user.automaticStepLength) user.stepLength = value / 100f
            save(user)
        }
    }

    // Weight row: whole kilograms (or pounds) and one decimal digit.
    override fun onDataLoaded() {
        val user = user
        val config = PickerConfig.forBodyWeight(user.newWeight, user.metric)
        val decimal = ((user.newWeight * if (user.metric) 1f else 2.20462f) * 10).toInt() % 10
        SettingsDialog.showDoubleNumberPickerDialog(requireActivity(), config, decimal, object : SettingsDialog.OnDoubleValueSelected {
            override fun onValuesSelected(first: Int, second: Int) {
                val weight = first + second / 10f
                user.newWeight = if (user.metric) weight else weight / 2.20462f
                save(user)
            }
        })
    }

    // Year of birth row.
    override fun onMeasurementsRefreshed() {
        val user = user
        pick(PickerConfig.forYearOfBirth(user.yearOfBirth)) { value ->
            user.yearOfBirth = value
            save(user)
        }
    }
}
