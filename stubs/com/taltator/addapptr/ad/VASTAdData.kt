// Stand-in for the ad mediation SDK's VAST ad data (the SDK is not served by Maven Central); no VAST ad is ever
// loaded, so nothing is created.
package com.taltator.addapptr.ad

class VASTAdData
