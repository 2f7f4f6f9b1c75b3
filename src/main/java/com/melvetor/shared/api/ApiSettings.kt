/*
 * Supplies the API base URL, by default taken from ApiConfig, and an API key.
 */
package com.melvetor.shared.api

import config.ApiConfig

interface ApiSettings {
    fun getBaseUrl(): String = ApiConfig.current()
    val apiKey: String
}
