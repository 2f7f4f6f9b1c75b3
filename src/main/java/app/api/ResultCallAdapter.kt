/*
 * Tells Retrofit to decode the body as responseType, the type inside ApiResult, and wraps each
 * call in ResultCall.
 */
package app.api

import api.signing.ApiResult
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ResultCallAdapter<T : Any>(
    private val responseType: Type
) : CallAdapter<T, Call<ApiResult<T>>> {
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<T>): Call<ApiResult<T>> {
        return ResultCall(call, responseType)
    }
}
