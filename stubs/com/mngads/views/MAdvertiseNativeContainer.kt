// Stand-in for the Bluestack (mngads) SDK's native ad container view (not served by Maven Central).
package com.mngads.views

import android.content.Context
import android.widget.FrameLayout

class MAdvertiseNativeContainer(context: Context) : FrameLayout(context)
