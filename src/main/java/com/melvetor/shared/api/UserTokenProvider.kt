package com.melvetor.shared.api

interface UserTokenProvider {
    /**
     * Non-null, so implementers must supply a token string on every read.
     */
    val token: String
}
