package com.melvetor.api.retrofit.base

/**
 * The call is sent signed: "Authorization: StepsAPI <signature>".
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class SignatureAuthorization
