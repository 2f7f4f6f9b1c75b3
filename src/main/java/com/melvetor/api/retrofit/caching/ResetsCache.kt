package com.melvetor.api.retrofit.caching

/**
 * A successful call empties the HTTP cache.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResetsCache
