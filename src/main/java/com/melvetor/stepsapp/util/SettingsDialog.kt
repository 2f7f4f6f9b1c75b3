/*
 * Builds Material dialogs holding one or two NumberPickers tinted with the theme accent colour,
 * and reports the chosen values through callback interfaces. Each dialog is configured from a
 * PickerConfig, which supplies the title, bounds, start value and formatter. On OK, the picker
 * values are converted with toStoredValue before the callback runs. On Android Q and later the
 * public text-colour API is used. Older versions fall back to reflection on NumberPicker's private
 * paint field, and the divider is always coloured by reflection.
 */
package com.melvetor.stepsapp.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import app.util.PickerConfig
import app.util.ThemePalette
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import java.lang.reflect.Field
import timber.log.Timber

object SettingsDialog {
    /**
     * Scans NumberPicker's declared fields for "selectionDivider" and replaces it with a flat
     * accent drawable. If no such field exists nothing changes, and reflection errors are only
     * logged.
     */
    private fun setDividerColor(picker: NumberPicker, color: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "selectionDivider") {
                pf.setAccessible(true)
                try {
                    val colorDrawable = ColorDrawable(color)
                    pf.set(picker, colorDrawable)
                } catch (e: IllegalArgumentException) {
                    Timber.e(e)
                } catch (e: Resources.NotFoundException) {
                    Timber.e(e)
                } catch (e: IllegalAccessException) {
                    Timber.e(e)
                }
                // Stops after the first match; only one field of that name can exist on the class.
                break
            }
        }
    }

    @JvmStatic
    fun showNumberPickerDialog(activity: Activity, settingsDialogConfig: PickerConfig, onValueSelected: OnValueSelected) {
        val accentColor = ThemePalette.forTheme(activity).accentColor
        val badgeDialog: MaterialDialog = MaterialDialog(activity)
            .title(settingsDialogConfig.titleRes)
            .positiveButton(R.string.OK) { dialog ->
                val selectedPicker = dialog.getCustomView() as NumberPicker
                // The raw picker index is converted back to the stored form before the caller sees
                // it.
                onValueSelected.onValueSelected(settingsDialogConfig.toStoredValue(selectedPicker.value))
            }
            .customView(R.layout.dialog_layout_num_picker)
        val picker = badgeDialog.getCustomView() as NumberPicker
        // Stops the picker's first child from taking focus when the dialog opens.
        picker.getChildAt(0).setFocusable(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(accentColor)
        } else {
            setPickerTextColor(picker, accentColor)
        }
        setDividerColor(picker, accentColor)
        picker.setFormatter(settingsDialogConfig.formatter)
        picker.setMinValue(settingsDialogConfig.minValue)
        picker.setMaxValue(settingsDialogConfig.maxValue)
        // Set after the bounds so the start value is fitted into the configured range, not the
        // default one.
        picker.setValue(settingsDialogConfig.value)
        badgeDialog.getActionButton(WhichButton.POSITIVE).setEnabled(true)
        // Button text colour is applied in onShow, once the dialog's buttons are shown.
        badgeDialog.onShow { badgeDialog.getActionButton(WhichButton.POSITIVE).updateTextColor(accentColor) }
        badgeDialog.show()
    }

    @JvmStatic
    fun showDoubleNumberPickerDialog(activity: Activity, settingsDialogConfig: PickerConfig, secondValue: Int,
                                     onValueSelected: OnDoubleValueSelected) {
        val accentColor = ThemePalette.forTheme(activity).accentColor
        val badgeDialog: MaterialDialog = MaterialDialog(activity)
            .title(settingsDialogConfig.titleRes)
            .positiveButton(R.string.OK) { dialog ->
                val view: View = dialog.getCustomView()
                val picker = view.findViewById<NumberPicker>(ViewIds.numberPicker)
                val pickerTwo = view.findViewById<NumberPicker>(ViewIds.numberPickerTwo)
                // Both values go through toStoredValue, including the second picker's fixed 0–9
                // digit.
                onValueSelected.onValuesSelected(settingsDialogConfig.toStoredValue(picker.value), settingsDialogConfig.toStoredValue(pickerTwo.value))
            }
            .customView(R.layout.dialog_layout_double_num_picker)
        val view: View = badgeDialog.getCustomView()
        val picker = view.findViewById<NumberPicker>(ViewIds.numberPicker)
        val pickerTwo = view.findViewById<NumberPicker>(ViewIds.numberPickerTwo)
        // Both pickers have their first child made unfocusable, as in the single-picker dialog.
        picker.getChildAt(0).setFocusable(false)
        pickerTwo.getChildAt(0).setFocusable(false)

        // first picker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(accentColor)
        } else {
            setPickerTextColor(picker, accentColor)
        }
        picker.setFormatter(settingsDialogConfig.formatter)
        picker.setMinValue(settingsDialogConfig.minValue)
        picker.setMaxValue(settingsDialogConfig.maxValue)
        picker.setValue(settingsDialogConfig.value)

        // second picker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pickerTwo.setTextColor(accentColor)
        } else {
            setPickerTextColor(pickerTwo, accentColor)
        }
        // The second picker has a fixed 0–9 range with no formatter and no divider tint. For
        // example, a secondValue of 5 opens on 5.
        pickerTwo.setMinValue(0)
        pickerTwo.setMaxValue(9)
        pickerTwo.setValue(secondValue)
        badgeDialog.getActionButton(WhichButton.POSITIVE).setEnabled(true)
        badgeDialog.onShow { badgeDialog.getActionButton(WhichButton.POSITIVE).updateTextColor(accentColor) }
        badgeDialog.show()
    }

    /**
     * Reflection targets the runtime class of the picker, so the field lookup only succeeds when
     * "mSelectorWheelPaint" is declared on that exact class. Any failure is logged, and tinting of
     * the text children still goes ahead.
     */
    fun setPickerTextColor(numberPicker: NumberPicker, color: Int) {
        try {
            val mSelectorWheelPaintField: Field = numberPicker.javaClass.getDeclaredField("mSelectorWheelPaint")
            mSelectorWheelPaintField.setAccessible(true)
            (mSelectorWheelPaintField.get(numberPicker) as Paint).color = color
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        // Colours the editable child, which shows the selected value, separately from the wheel
        // paint that draws the other entries.
        val count = numberPicker.childCount
        for (i in 0 until count) {
            val child: View = numberPicker.getChildAt(i)
            if (child is EditText) {
                child.setTextColor(color)
            }
        }
        // Forces a redraw so the changed paint colour takes effect at once.
        numberPicker.invalidate()
    }

    /**
     * called when a new value is selected
     */
    interface OnValueSelected {
        fun onValueSelected(value: Int)
    }

    /**
     * Receives the first and second picker values in that order, each already converted by
     * toStoredValue.
     */
    interface OnDoubleValueSelected {
        fun onValuesSelected(first: Int, second: Int)
    }
}
