/*
 * Goes from the main screen's share button to the share screen and checks three share paths: the
 * generic chooser with a rendered image, a gallery picture that becomes a custom background, and
 * the Facebook button. Activities do not start each other here. Each test captures the intent
 * started for a result, builds the next activity from it, and hands results back with
 * receiveResult in the order the app would get them. Images pass through the app's FileProvider
 * authority and are read back through the content resolver.
 */
package com.melvetor.stepsapp.share

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.steps.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.TestHost
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    /** FileProvider keeps the roots of the first test's data folder; each test has its own. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private lateinit var main: MainActivity
    private lateinit var toolbarLaunch: Intent

    /** The main screen with 4321 steps today; its toolbar's share button opens the share screen. */
    private fun openShareScreen(): ShareActivity {
        val app = TestHost.startWithConsent()
        DayInterval(DateUtil.startOfTodayUtc(), 4321).save()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.button_share).performClick()
        // The share screen is started for a result, and this intent is kept so that result can
        // later be routed back to main under it.
        toolbarLaunch = shadowOf(main).nextStartedActivityForResult.intent
        val share = Robolectric.buildActivity(ShareActivity::class.java, toolbarLaunch).setup().get()
        // The share buttons take their clicks once they have popped in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return share
    }

    @Test
    fun sharesAnImageOfTodaysStepsAndShowsTheStepsResult() {
        val share = openShareScreen()
        share.findViewById<View>(R.id.share_more).performClick()

        val chooser = shadowOf(share).nextStartedActivityForResult
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.melvetor.stepsapp.provider", image.authority)
        // Decoding a bitmap from the shared URI proves the file behind it holds a readable image.
        assertNotNull(BitmapFactory.decodeStream(share.contentResolver.openInputStream(image)))
        assertEquals(4321, share.shareView.steps)

        // The chooser's OK result goes to the share screen first, which sets its own result. That
        // result is then passed to main, which opens the steps-result popup with the same count.
        shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        shadowOf(main).receiveResult(toolbarLaunch, shadowOf(share).resultCode, shadowOf(share).resultIntent)
        val popup = shadowOf(main).nextStartedActivity
        assertEquals(PopupActivity::class.java.name, popup.component!!.className)
        assertEquals(4321, popup.getIntExtra("popup_steps", 0))
    }

    @Test
    fun aPictureFromTheGalleryBecomesTheBackground() {
        val share = openShareScreen()
        // The storage read permission is granted before the camera button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        share.findViewById<View>(R.id.capture_photo).performClick()
        ShadowLooper.idleMainLooper()
        val picker = share.supportFragmentManager.findFragmentByTag("picture_picker_fragment") as PicturePickerFragment
        picker.requireView().findViewById<View>(R.id.choose_from_device).performClick()

        val gallery = shadowOf(share).nextStartedActivityForResult
        // The gallery request is wrapped in a chooser, and its inner intent is GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // A picture that Robolectric's image view can load: one of the app's own.
        val picked = Uri.parse("android.resource://${share.packageName}/${R.drawable.photo_sharing_male}")
        shadowOf(share).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))

        val custom = shadowOf(share).nextStartedActivityForResult
        assertEquals(CustomShareActivity::class.java.name, custom.intent.component!!.className)
        // visible() attaches the window, so the custom screen's views are laid out and can be
        // drawn when they are captured.
        val customShare = Robolectric.buildActivity(CustomShareActivity::class.java, custom.intent).setup().visible().get()
        customShare.findViewById<View>(R.id.share_button).performClick()
        // The picture is captured and written on an IO thread, then the result is set on the main thread.
        repeat(50) { if (shadowOf(customShare).resultIntent == null) { Thread.sleep(100); ShadowLooper.idleMainLooper() } }
        val result = shadowOf(customShare).resultIntent
        val background = result.getParcelableExtra<Uri>("result_image_uri_extra")!!
        assertEquals("com.melvetor.stepsapp.provider", background.authority)

        shadowOf(share).receiveResult(custom.intent, Activity.RESULT_OK, result)
        // The custom result swaps the views: the standard share card hides and the custom one
        // shows.
        assertEquals(View.GONE, share.shareView.visibility)
        assertEquals(View.VISIBLE, share.customShareView.visibility)
    }

    @Test
    fun theFacebookButtonReachesItsSharePath() {
        val share = openShareScreen()
        // Earlier starts are cleared, so the null below refers only to the Facebook tap.
        shadowOf(share).clearNextStartedActivities()
        share.findViewById<View>(R.id.share_facebook).performClick()
        ShadowLooper.idleMainLooper()
        // Without the Facebook app the share dialog cannot show: the screen stays, nothing is started.
        assertNull(shadowOf(share).nextStartedActivity)
        assertFalse(share.isFinishing)
    }
}
