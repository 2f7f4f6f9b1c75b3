/*
 * Shows a picked image with a step count over it and returns a JPEG snapshot of that layout to the
 * caller. Callers launch it with the intent from createIntent, which carries the image URI and the
 * count text that onCreate reads. The rotate button turns the displayed bitmap on an IO dispatcher
 * and sets it back on the main thread. The share button draws the layout into a bitmap, saves it
 * in the cache folder, wraps the file in a FileProvider URI, and finishes with that URI as the
 * result. All coroutines run in one MainScope that is cancelled in onDestroy.
 */
package com.melvetor.stepsapp.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.databinding.ShareBinding
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import app.util.ViewVisibility

@Suppress("unused")
class CustomShareActivity : AppCompatActivity() {

   private val binding by lazy {
      ShareBinding.inflate(layoutInflater)
   }

   private val scope = MainScope()

   override fun onDestroy() {
      scope.cancel()
      super.onDestroy()
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(binding.root)

      // If either extra is missing, onCreate stops here, so no listeners are attached and the
      // overlay is never auto-hidden.
      val imageUri = intent.getParcelableExtra<Uri>(EXTRA_IMAGE_URI) ?: return
      val stepsCount = intent.getStringExtra(EXTRA_STEPS_COUNT) ?: return
      binding.stepsCountText.text = stepsCount
      binding.contentImg.setImageURI(imageUri)
      binding.contentImg.setZoom(1.1f)

      binding.contentImg.setOnTouchListener(::handleTouch)
      binding.shareButton.setOnClickListener(::onShareClick)
      binding.rotateButton.setOnClickListener(::onRotateClick)

      // Fades the overlay out 1200 ms after creation.
      Handler(Looper.getMainLooper()).postDelayed(
         ::hideOverlay,
         TimeUnit.SECONDS.toMillis(1) + 200
      )
   }

   /**
    * Returns false so the event is not consumed and the image view still gets it for its own
    * handling.
    */
   private fun handleTouch(view: View, event: MotionEvent): Boolean {
      when (event.action) {
         MotionEvent.ACTION_DOWN -> ViewVisibility.fadeIn(binding.overlay)
         MotionEvent.ACTION_UP -> ViewVisibility.fadeOut(binding.overlay)
      }
      return false
   }

   private fun onShareClick(view: View) {
      shareImage(this)
   }

   private fun onRotateClick(view: View) {
      // Each click rotates the bitmap that is currently shown, so turns add up: four clicks bring
      // it back to the start.
      scope.launch {
         val rotatedImage = rotateImage(binding.contentImg)
         binding.contentImg.setImageBitmap(rotatedImage)
         binding.contentImg.setZoom(1.4f)
      }
   }

   private fun hideOverlay() {
      ViewVisibility.fadeOut(binding.overlay)
   }

   private suspend fun captureView(view: View): Bitmap = withContext(Dispatchers.Main) {
      val resultBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(resultBitmap)
      // The background is drawn first and the view on top of it; without a background, white fills
      // the canvas.
      view.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
      view.draw(canvas)
      resultBitmap
   }

   private suspend fun rotateImage(view: ImageView) = withContext(Dispatchers.IO) {
      val originBitmap = (view.drawable as BitmapDrawable).bitmap
      val w = originBitmap.width
      val h = originBitmap.height
      val matrix = Matrix().apply { postRotate(90F) }
      // With a 90 degree turn, width and height swap, so a 1080x1920 bitmap becomes 1920x1080;
      // true enables filtering.
      Bitmap.createBitmap(originBitmap, 0, 0, w, h, matrix, true)
   }

   private suspend fun writeToUri(context: Context, bitmap: Bitmap): Uri? =
      withContext(Dispatchers.IO) {
         val file = saveBitmap(bitmap) ?: return@withContext null
         // The authority has to match a FileProvider declared for the app, or getUriForFile
         // throws.
         FileProvider.getUriForFile(context, AUTHORITIES, file)
      }

   private fun shareImage(context: Context) {
      scope.launch {
         // Hidden at once, without a fade, before the layout is captured.
         ViewVisibility.hide(binding.overlay)
         // writeToUri returns null when saving fails, and that null goes into the extra as it is.
         writeToUri(context, captureView(binding.shareLyt))
            .let { imageUri ->
               Intent().also { data ->
                  data.putExtra(
                     EXTRA_RESULT_IMAGE_URI,
                     imageUri
                  )
               }
            }
            .let {
               // Hands the intent back to the activity that started this one and closes the
               // screen.
               setResult(Activity.RESULT_OK, it)
               finish()
            }
      }
   }

   private fun saveBitmap(bitmap: Bitmap): File? {
      val folder = File(cacheDir, IMAGE_FOLDER)
      var file: File? = null
      try {
         if (!folder.exists()) folder.mkdirs()
         // The file name is fixed, so each share overwrites the previous image.
         file = File(folder, IMAGE_PATH)
         val fos = FileOutputStream(file)
         // JPEG at quality 90.
         bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
         fos.flush()
         fos.close()
      } catch (e: Exception) {
         Timber.e(e)
         file = null
      }
      return file
   }

   companion object {
      private const val EXTRA_IMAGE_URI = "image_uri_extra"
      private const val EXTRA_STEPS_COUNT = "steps_count_extra"
      private const val EXTRA_RESULT_IMAGE_URI = "result_image_uri_extra"
      private const val IMAGE_FOLDER = "shareImages"
      private const val IMAGE_PATH = "image.jpg"
      private const val AUTHORITIES = "com.melvetor.stepsapp.provider"

      /**
       * Builds the launch intent with the two extras that onCreate needs.
       */
      @JvmStatic
      fun createIntent(
         context: Context,
         imageUri: Uri,
         stepCount: String
      ): Intent {
         val intent = Intent(context, CustomShareActivity::class.java)
         intent.putExtra(EXTRA_IMAGE_URI, imageUri)
         intent.putExtra(EXTRA_STEPS_COUNT, stepCount)
         return intent
      }
   }
}
