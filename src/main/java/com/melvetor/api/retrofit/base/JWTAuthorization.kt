package com.melvetor.api.retrofit.base

/**
 * The call is sent with the user's token: "Authorization: JWT <token>".
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JWTAuthorization
