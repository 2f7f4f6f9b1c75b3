package com.melvetor.api.retrofit.caching

import java.util.concurrent.TimeUnit

/**
 * Answers of the call may be taken from the HTTP cache: fresh for maxAge, stale for maxStale (a
 * negative value leaves that directive out).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Cachable(val maxAge: Long, val maxStale: Long, val unit: TimeUnit)
