// Stand-in for the Bluestack (mngads) SDK's listeners (not served by Maven Central).
package com.mngads.listener

import com.mngads.MNGNativeObject

fun interface MNGClickListener {
    fun onAdClicked()
}

interface MNGNativeListener {
    fun nativeObjectDidLoad(mngNativeObject: MNGNativeObject)

    fun nativeObjectDidFail(e: Exception)
}
