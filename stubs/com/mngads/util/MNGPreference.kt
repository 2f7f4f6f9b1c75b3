// Stand-in for the Bluestack (mngads) SDK's targeting preferences (not served by Maven Central): holds them; no
// ad request is sent with them.
package com.mngads.util

import android.content.Context
import android.location.Location

class MNGPreference {
    private var location: Location? = null
    private var keyword: String? = null
    private var contentUrl: String? = null

    fun setLocation(location: Location, consentFlag: Int, context: Context) {
        this.location = location
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    fun setContentUrl(contentUrl: String) {
        this.contentUrl = contentUrl
    }
}
