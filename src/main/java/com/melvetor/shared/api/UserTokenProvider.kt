package com.melvetor.shared.api

interface UserTokenProvider {
    /**
     * Null while the install has no token; JWT calls then fail with a 401.
     */
    fun getToken(): String?
}
