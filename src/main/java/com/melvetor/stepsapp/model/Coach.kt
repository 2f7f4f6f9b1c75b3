/*
 * Builds the coach character image from the stored user's gender and the theme's accent color. The
 * constructor reads both values once, so a Coach keeps them unless gender or tintColor is
 * reassigned. getCoachDrawable picks a face image for the requested state and stacks it with a hat
 * image tinted in tintColor.
 */
package com.melvetor.stepsapp.model

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.util.ThemePalette
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.account.LocalUserStore

class Coach(var context: Context) {
    enum class CoachState {
        QUESTION, HAPPY, NEUTRAL, SAD
    }

    enum class CoachGender {
        MALE, FEMALE
    }

    var tintColor: Int
    var gender: CoachGender

    /**
     * Tints with SRC_ATOP, which paints the color only over the drawable's opaque pixels and so
     * keeps the hat's shape. On API 24 and above, the resource is loaded again through
     * VectorDrawableCompat with the context theme.
     */
    private fun getTintedDrawable(drawableId: Int, tintColor: Int): Drawable {
        var drawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            drawable = VectorDrawableCompat.create(
                context.getResources(), drawableId, context.getTheme()
            )
        }
        drawable!!.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun getCoachDrawable(state: CoachState): Drawable {
        val mainDrawableResId: Int
        val hatDrawableResId: Int
        return when (gender) {
            CoachGender.MALE -> {
                mainDrawableResId = when (state) {
                    CoachState.QUESTION -> R.drawable.coach_male_question
                    CoachState.HAPPY -> R.drawable.coach_male_happy
                    CoachState.SAD -> R.drawable.coach_male_sad
                    CoachState.NEUTRAL -> R.drawable.coach_male_neutral
                }
                hatDrawableResId = R.drawable.coach_male_hat
                val faceDrawable = ContextCompat.getDrawable(context, mainDrawableResId)
                val hatDrawable = getTintedDrawable(hatDrawableResId, tintColor)
                // LayerDrawable draws layers in array order, so the hat (index 0) sits beneath the
                // face (index 1). The hat is inset 20 px on the left, right and bottom. The face
                // fills the full bounds.
                val layerDrawable = LayerDrawable(arrayOf(hatDrawable, faceDrawable))
                layerDrawable.setLayerInset(0, 20, 0, 20, 20)
                layerDrawable.setLayerInset(1, 0, 0, 0, 0)
                layerDrawable
            }
            CoachGender.FEMALE -> {
                mainDrawableResId = when (state) {
                    CoachState.QUESTION -> R.drawable.coach_female_question
                    CoachState.HAPPY -> R.drawable.coach_female_happy
                    CoachState.SAD -> R.drawable.coach_female_sad
                    CoachState.NEUTRAL -> R.drawable.coach_female_neutral
                }
                hatDrawableResId = R.drawable.coach_female_hat
                val faceDrawable = ContextCompat.getDrawable(context, mainDrawableResId)
                val hatDrawable = getTintedDrawable(hatDrawableResId, tintColor)
                // Uses the same layering and insets as the male branch; only the resources differ.
                val layerDrawable = LayerDrawable(arrayOf(hatDrawable, faceDrawable))
                layerDrawable.setLayerInset(0, 20, 0, 20, 20)
                layerDrawable.setLayerInset(1, 0, 0, 0, 0)
                layerDrawable
            }
        }
    }

    init {
        gender = CoachGender.MALE
        // FEMALE is chosen only when the stored user is not marked male; otherwise the MALE
        // default stays.
        if (!LocalUserStore.get(context).genderMale) {
            gender = CoachGender.FEMALE
        }
        val theme = ThemePalette.forTheme(context)
        tintColor = theme.accentColor
    }
}
