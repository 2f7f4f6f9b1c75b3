// Stand-in for the Bluestack (mngads) SDK (not served by Maven Central): it is initialised with an app id and
// shows no ads; every native ad load fails with "no ad".
package com.mngads

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGNativeListener
import com.mngads.util.MNGPreference
import com.mngads.views.MAdvertiseNativeContainer

class MNGAdsFactory(private val context: Context) {
    private var placementId: String? = null
    private var nativeListener: MNGNativeListener? = null
    private var clickListener: MNGClickListener? = null

    fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    fun setNativeListener(listener: MNGNativeListener) {
        nativeListener = listener
    }

    fun setClickListener(listener: MNGClickListener) {
        clickListener = listener
    }

    fun loadNative(preference: MNGPreference?): Boolean {
        nativeListener?.nativeObjectDidFail(Exception("No ad for placement $placementId"))
        return false
    }

    fun releaseMemory() {
        nativeListener = null
        clickListener = null
    }

    companion object {
        private var appId: String? = null

        @JvmStatic
        fun isInitialized() = appId != null

        @JvmStatic
        fun initialize(context: Context, appId: String) {
            this.appId = appId
        }
    }
}

/** A loaded native ad; none is ever loaded here. */
abstract class MNGNativeObject {
    abstract val title: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val socialContext: String?
    abstract val badge: Bitmap?

    abstract fun registerViewForInteraction(container: MAdvertiseNativeContainer, mediaContainer: ViewGroup, iconView: ImageView, ctaView: View?)

    abstract fun destroy()
}
