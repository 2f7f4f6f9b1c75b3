/*
 * Shows a bottom sheet with two options, taking a picture or choosing one from the device, and
 * passes each click to a callback. newInstance assigns the callback, which must be set before
 * either option is clicked. onViewCreated looks up the two option rows by id and attaches the
 * click handlers.
 */
package com.melvetor.stepsapp.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class PicturePickerFragment : BottomSheetDialogFragment() {

   interface OnPicturePickerItemClick {
      fun takePicture()
      fun chooseFromDevice()
   }

   /**
    * Set by newInstance; reading it while unassigned throws.
    */
   lateinit var callback: OnPicturePickerItemClick

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(R.layout.fragment_picture_picker, container, false)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // requireView returns the view that onCreateView inflated, so both rows are looked up in the
      // bottom sheet layout.
      requireView()
         .findViewById<LinearLayout>(ViewIds.take_a_pic)
         .setOnClickListener(::onTakePictureClick)
      requireView()
         .findViewById<LinearLayout>(ViewIds.choose_from_device)
         .setOnClickListener(::onChooseFromDeviceClick)
   }

   private fun onTakePictureClick(view: View) {
      callback.takePicture()
   }

   private fun onChooseFromDeviceClick(view: View) {
      callback.chooseFromDevice()
   }

   companion object {

      @JvmStatic
      fun newInstance(callback: OnPicturePickerItemClick) =
         PicturePickerFragment().also { picker ->
            picker.callback = callback
         }
   }
}
