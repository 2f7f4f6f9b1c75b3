/*
 * Reads the accent colour from the theme of the fragment passed to invoke. It tints the share and
 * choose-year buttons with that colour as a view colour filter. It also registers a Lottie
 * COLOR_FILTER value callback so the share animation's content takes the same colour. Finally it
 * clears the goals view's stats. Each view lookup is null-safe, so a missing root view or id
 * simply skips that step.
 */
package com.melvetor.stepsapp.steps

import android.graphics.ColorFilter
import androidx.appcompat.widget.AppCompatImageButton
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.view.GoalsView
import app.util.ThemePalette
import org.jetbrains.anko.AnkoAsyncContext

class ShareColorAction(
    private val fragment: StepsFragment,
    private val asyncContext: AnkoAsyncContext<StepsFragment>
) : (StepsFragment) -> Unit {

    override fun invoke(it: StepsFragment) {
        applyShareColor(it)
    }

    private fun applyShareColor(it: StepsFragment) {
            // A fragment already gone by the time this runs has no context and no views to colour.
            val color = ThemePalette.forTheme(it.context ?: return).accentColor
            fragment.view?.findViewById<LottieAnimationView>(ViewIds.button_share)
                    ?.setColorFilter(color)
            fragment.view?.findViewById<AppCompatImageButton>(ViewIds.buttonChooseYear)
                    ?.setColorFilter(color)
            val colorFilter = SimpleColorFilter(color)
            // The "**" glob matches every key path in the Lottie composition, so the filter
            // reaches all of its layers.
            val keyPath = KeyPath("**")
            val callback = LottieValueCallback<ColorFilter>(colorFilter)
            // The value callback recolours the animation's drawn content, which is separate from
            // the view filter set two steps earlier.
            fragment.view?.findViewById<LottieAnimationView>(ViewIds.button_share)
                    ?.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
            fragment.view?.findViewById<GoalsView>(ViewIds.goalsView)
                    ?.clearStats()
        }
}
