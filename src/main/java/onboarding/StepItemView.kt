package onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.databinding.SetupStepCounterItemBinding

/**
 * One numbered instruction of the setup screen's manual steps (layout_setup_step_counter_item).
 */
class StepItemView(context: Context) : LinearLayout(context) {
    private val binding = SetupStepCounterItemBinding.inflate(LayoutInflater.from(context), this)

    /** A single instruction needs no number, so it is hidden then. */
    fun bind(number: String, text: String, single: Boolean) {
        binding.numberTxt.text = number
        binding.descriptionTxt.text = text
        binding.numberTxt.visibility = if (single) View.GONE else View.VISIBLE
    }
}
