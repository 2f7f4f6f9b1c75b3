// Stand-in for the ad mediation SDK's HTTP POST request (the SDK is not served by Maven Central). No ad server is
// behind it: the request is not sent and ends failed at once.
package com.taltator.addapptr.internal.http

class PostRequest(url: String, body: String, listener: RequestListener, user: String, password: String) {

    interface RequestListener {
        fun onRequestFailed(reason: String)

        fun onRequestSuccessful(response: String)
    }

    init {
        listener.onRequestFailed("No ad server behind $url")
    }
}
