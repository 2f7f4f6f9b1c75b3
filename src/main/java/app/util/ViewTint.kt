/*
 * Provides extension functions that tint progress bars, images, switches and Material buttons.
 * Each public function takes an optional color and, when it is null, falls back to the accent
 * color from ThemePalette.forTheme(context). Private helpers wrap a single color in a
 * ColorStateList so it applies in every state. Switches get a three-entry state list with grey as
 * the fallback. Buttons have their compound drawables tinted twice: the absolute slots at once and
 * the relative slots in a posted callback.
 */
package app.util

import android.content.res.ColorStateList
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.my.hi.steps.R

private fun applyIndeterminateTint(bar: ProgressBar, color: Int): ProgressBar {
  bar.indeterminateTintList = ColorStateList.valueOf(color)
  return bar
}

private fun tintCompoundDrawables(button: Button, color: Int) {
  // Empty drawable slots come back as null and are skipped by the safe call.
  button.compoundDrawables.forEach { drawable ->
    drawable?.setTintList(ColorStateList.valueOf(color))
  }
  // post runs the relative pass later on the view's UI thread, after this call returns, with the
  // same color as the first pass.
  button.post {
    tintRelativeDrawables(button, color)
  }
}

private fun tintRelativeDrawables(button: Button, color: Int) {
  button.compoundDrawablesRelative.forEach { drawable ->
    drawable?.setTintList(ColorStateList.valueOf(color))
  }
}

private fun applyTextColor(button: Button, color: Int) {
  button.setTextColor(ColorStateList.valueOf(color))
}

/**
 * Returns the bar from the helper, so the call can be chained.
 */
fun ProgressBar.tintProgressBar(color: Int? = null) = applyIndeterminateTint(
  bar = this,
  color = color ?: ThemePalette.forTheme(context).accentColor,
)

fun ImageView.tintImageView(color: Int? = null) {
  setColorFilter(color ?: ThemePalette.forTheme(context).accentColor)
}

fun SwitchCompat.tintSwitchCompat(color: Int? = null) {
  val resolvedColor = color ?: ThemePalette.forTheme(context).accentColor

  // ColorStateList takes the first state set that matches. A negative attr means "not enabled",
  // and the empty set matches anything, so the order matters. Disabled, checked or not, gives
  // resolvedColor; enabled and checked gives resolvedColor; enabled and unchecked gives ST_grey.
  thumbDrawable.setTintList(
    ColorStateList(
      arrayOf(
        intArrayOf(
          -android.R.attr.state_enabled
        ),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf()
      ),
      intArrayOf(
        resolvedColor,
        resolvedColor,
        ContextCompat.getColor(context, R.color.ST_grey)
      )
    )
  )
  // The track uses the same three-entry list as the thumb.
  trackDrawable.setTintList(
    ColorStateList(
      arrayOf(
        intArrayOf(
          -android.R.attr.state_enabled
        ),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf()
      ),
      intArrayOf(
        resolvedColor,
        resolvedColor,
        ContextCompat.getColor(context, R.color.ST_grey)
      )
    )
  )
}

fun MaterialButton.tintMaterialButton(color: Int? = null) {
  val resolvedColor = color ?: ThemePalette.forTheme(context).accentColor
  tintCompoundDrawables(this, resolvedColor)
  applyTextColor(this, resolvedColor)
}

fun SwitchMaterial.tintSwitchMaterial(color: Int? = null) {
  val resolvedColor = color ?: ThemePalette.forTheme(context).accentColor

  // Same state order and colors as in tintSwitchCompat, applied to SwitchMaterial.
  thumbDrawable.setTintList(
    ColorStateList(
      arrayOf(
        intArrayOf(
          -android.R.attr.state_enabled
        ),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf()
      ),
      intArrayOf(
        resolvedColor,
        resolvedColor,
        ContextCompat.getColor(context, R.color.ST_grey)
      )
    )
  )
  trackDrawable.setTintList(
    ColorStateList(
      arrayOf(
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf()
      ),
      intArrayOf(
        resolvedColor,
        resolvedColor,
        ContextCompat.getColor(context, R.color.ST_grey)
      )
    )
  )
}

fun MaterialButton.setButtonColors(color: Int? = null) {
  val resolvedColor = color ?: ThemePalette.forTheme(context).accentColor
  // The text is always ST_black, whatever the background color, and the drawables follow the text
  // color rather than the background.
  val textColor = ContextCompat.getColor(context, R.color.ST_black)

  setBackgroundColor(resolvedColor)
  setTextColor(textColor)
  tintCompoundDrawables(this, textColor)
}

fun MaterialButton.setGreyButtonColors() {
  // Fixed grey colors that ignore the theme accent color.
  val backgroundColor = ContextCompat.getColor(context, R.color.ST_lightGray)
  val textColor = ContextCompat.getColor(context, R.color.ST_grey)

  setBackgroundColor(backgroundColor)
  setTextColor(textColor)
  tintCompoundDrawables(this, textColor)
}

fun MaterialButton.setButtonBackgroundColor(color: Int? = null) {
  // Only the background changes; text color and drawable tints stay as they were.
  setBackgroundColor(color ?: ThemePalette.forTheme(context).accentColor)
}
