package com.melvetor.api.retrofit.base

/**
 * @D: Domain class
 * @R: Retrofit (wire) class
 */
interface RetrofitMapper<D, R> {
    fun toDomain(entity: R): D
    fun toRetrofit(entity: D): R
}
