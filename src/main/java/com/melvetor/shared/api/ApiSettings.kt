package com.melvetor.shared.api

import api.signing.ApiConfig

interface ApiSettings {
    /**
     * The default reads ApiConfig.current() anew on every access, and implementers may override
     * it.
     */
    val baseUrl: String
        get() = ApiConfig.current()
    val apiKey: String
}
