/*
 * Supplies ResultCallAdapter for service methods returning Call<ApiResult<X>>, which is how
 * Retrofit presents a suspend function returning ApiResult<X>.
 */
package app.api

import api.signing.ApiResult
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class ResultCallAdapterFactory : CallAdapter.Factory() {
    /**
     * Returning null lets Retrofit try other factories; e.g. Call<ApiResult<List<Foo>>> yields an
     * adapter whose body type is List<Foo>.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) {
            return null
        }

        // A raw Call or raw ApiResult without type arguments throws rather than being skipped.
        val callType = returnType as? ParameterizedType
            ?: throw IllegalStateException("Return type must be a parameterized type!")

        val responseType = getParameterUpperBound(0, callType)

        if (getRawType(responseType) != ApiResult::class.java) {
            return null
        }

        val internalResponseType = responseType as? ParameterizedType
            ?: throw IllegalStateException("Response type must be a parameterized type!")

        // The full type of X is kept, so ApiResult<PagedResponse<Foo>> reads its results as Foo.
        val internalResponseParam = getParameterUpperBound(0, internalResponseType)

        return ResultCallAdapter<Any>(internalResponseParam)
    }
}
