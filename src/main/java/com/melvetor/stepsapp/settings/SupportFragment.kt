/*
 * Shows a bottom sheet with a support option; tapping the clean-up-steps row forwards the tap to
 * the callback supplied through create and then closes the sheet.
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

class SupportFragment : BottomSheetDialogFragment() {
    
    /**
     * Assigned only by create; it must be set before the clean-up row is tapped, because reading
     * an unset lateinit property throws.
     */
    lateinit var callback: OnSupportItemClick
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val cleanUpStepsView = this.view?.findViewById<LinearLayout>(ViewIds.cleanUpSteps)
        // If the row is not in the layout, the safe call attaches no listener.
        cleanUpStepsView?.setOnClickListener { onCleanUpStepsClicked(it) }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    private fun onCleanUpStepsClicked(view: View) {
        // The callback runs first and the sheet is dismissed afterwards; the clicked view is not
        // used.
        callback.onSupportItemClick()
        dismiss()
    }
    
    interface OnSupportItemClick {
        fun onSupportItemClick()
    }
    
    companion object Factory {
        
        @JvmStatic
        fun create(callback: OnSupportItemClick): SupportFragment {
            val fragment = SupportFragment()
            fragment.callback = callback
            
            return fragment
        }
    }
    
}
