/*
 * Returns an implementation of the API interface whose class is passed in.
 */
package com.melvetor.api.retrofit.base

interface ApiBuilder {
    fun <T : Any> createService(api: Class<T>): T
}
