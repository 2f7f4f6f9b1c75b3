/*
 * Wraps a Retrofit call so every outcome, whether success, HTTP error or transport failure,
 * reaches the callback as a successful Response holding an ApiResult, so callers never receive
 * onFailure. Request, cancel, timeout and execution state all come straight from the delegate.
 */
package app.api

import api.signing.ApiException
import api.signing.ApiResult
import com.melvetor.shared.api.AuthenticationException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type

internal class ResultCall<T : Any>(
    private val delegate: Call<T>,
    private val resultType: Type,
) : Call<ApiResult<T>> {

    override fun request(): Request = delegate.request()

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun timeout(): Timeout = delegate.timeout()

    /**
     * Only the asynchronous path is used: Retrofit's suspend functions call enqueue.
     */
    override fun execute(): Response<ApiResult<T>> =
        throw UnsupportedOperationException("ResultCall supports enqueue only")

    override fun enqueue(callback: Callback<ApiResult<T>>) {
        delegate.enqueue(object : Callback<T> {
            // Transport errors such as IO failures become ApiResult.Failure carrying the
            // throwable.
            override fun onFailure(call: Call<T>, t: Throwable) {
                val result: ApiResult<T> = ApiResult.Failure(t)
                val response = Response.success(result)
                callback.onResponse(this@ResultCall, response)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                val result = if (response.isSuccessful) {
                    val body = response.body()

                    // A null body counts as success only when the declared result type is Unit;
                    // otherwise it becomes a Failure.
                    if (body != null || resultType == Unit::class.java) {
                        ApiResult.Success(body)
                    } else {
                        ApiResult.Failure(IllegalStateException("Response body expected!"))
                    }
                } else {
                    val errorCode = response.code()
                    // string() reads and consumes the error body, so it is read only once here.
                    val errorBody = response.errorBody()?.string() ?: ""

                    val exception = when (errorCode) {
                        // A 401, including the synthetic one ApiClient returns for a missing JWT
                        // token, becomes AuthenticationException; other codes keep their code and
                        // error text in ApiException.
                        401 -> AuthenticationException()
                        else -> ApiException(errorCode, errorBody)
                    }

                    ApiResult.Failure(exception)
                }

                val wrappedResponse = Response.success(result)

                callback.onResponse(this@ResultCall, wrappedResponse)
            }
        })
    }

    /**
     * The clone wraps a clone of the delegate with the same resultType, so it can be enqueued
     * again independently.
     */
    override fun clone(): Call<ApiResult<T>> {
        val delegateClone = delegate.clone()
        return ResultCall(delegateClone, resultType)
    }
}
