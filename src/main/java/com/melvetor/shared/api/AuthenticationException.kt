package com.melvetor.shared.api

/**
 * The API refused the call's authorization (HTTP 401), or no token was there to send.
 */
class AuthenticationException : Exception()
