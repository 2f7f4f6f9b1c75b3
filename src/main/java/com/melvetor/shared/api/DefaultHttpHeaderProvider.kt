/*
 * Supplies a map of header names to values for HTTP requests.
 */
package com.melvetor.shared.api

interface DefaultHttpHeaderProvider {
    fun getHeaders(): Map<String, String>
}
