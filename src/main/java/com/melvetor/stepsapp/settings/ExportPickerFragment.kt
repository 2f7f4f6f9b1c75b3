/*
 * Bottom sheet offering three export choices: save to a file, open with another app, or send by
 * email. Each row's click is passed to the OnExportPickerItemClick callback set by newInstance.
 * The sheet does not dismiss itself, so the host closes it through dismissSheet.
 */
package com.melvetor.stepsapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class ExportPickerFragment : BottomSheetDialogFragment() {
    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        @JvmStatic
        fun newInstance(callback: OnExportPickerItemClick): ExportPickerFragment {
            return ExportPickerFragment().also { fragment ->
                fragment.callback = callback
            }
        }
    }

    /**
     * This must be set before any row is clicked, because the click handlers read it without a
     * check. newInstance is the only place shown that sets it.
     */
    lateinit var callback: OnExportPickerItemClick

    interface OnExportPickerItemClick {
        fun onSaveFileClicked()
        fun onOpenWithClicked()
        fun onSendEmailClicked()
    }

    fun dismissSheet() {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_export_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewCached(ViewIds.save_file) as LinearLayout).setOnClickListener { onSaveFileClick() }
        (findViewCached(ViewIds.open_with) as LinearLayout).setOnClickListener { onOpenWithClick() }
        (findViewCached(ViewIds.send_email) as LinearLayout).setOnClickListener { onSendEmailClick() }
    }

    private fun onSaveFileClick() {
        callback.onSaveFileClicked()
    }

    private fun onOpenWithClick() {
        callback.onOpenWithClicked()
    }

    private fun onSendEmailClick() {
        callback.onSendEmailClicked()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so a recreated view is never served stale
        // entries.
        viewCache.clear()
    }

    /**
     * The non-local return skips getOrPut's insert, so a missing root view or id yields null and
     * is not cached, and a later call looks it up again.
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            getView()?.findViewById<View>(id) ?: return null
        }
    }
}
