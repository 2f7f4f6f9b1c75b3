// Stand-in for the ad mediation SDK's VAST request parameters (the SDK is not served by Maven Central).
package com.taltator.addapptr

class VASTRequestParameters(val videoType: VideoType?, val VASTVersion: Int?) {
    enum class VideoType {
        PREROLL,
        MIDROLL,
        POSTROLL,
    }
}
