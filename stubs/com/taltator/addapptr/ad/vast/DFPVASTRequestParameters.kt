// Stand-in for the ad mediation SDK's DFP VAST parameters (the SDK is not served by Maven Central): the DFP
// "vpos" value of a video type.
package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.VASTRequestParameters.VideoType

object DFPVASTRequestParameters {
    @JvmStatic
    fun convertVideoTypeToParameterValue(videoType: VideoType?) = videoType?.name?.lowercase()
}
