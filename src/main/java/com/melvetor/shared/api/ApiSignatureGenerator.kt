/*
 * Produces a request signature string from the HTTP method, URI, optional token hash and optional
 * body, and may throw IOException.
 */
package com.melvetor.shared.api

import java.io.IOException

interface ApiSignatureGenerator {
    @Throws(IOException::class)
    fun generateSignature(method: String,
                          uri: String,
                          tokenHash: String?,
                          body: String?): String
}
