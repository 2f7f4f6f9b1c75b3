package api.signing

/**
 * The outcome of an API call, as ResultCall hands it to the caller: the response value (null for
 * an empty body), or the error that ended the call.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T?) : ApiResult<T>() {
        val data get() = value
    }
    data class Failure(val error: Throwable) : ApiResult<Nothing>() {
        val exception get() = error
        val throwable get() = error
    }
}

/**
 * Maps the value of a success; failures pass through unchanged.
 */
inline fun <T, R> ApiResult<T>.mapResult(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(value?.let(transform))
    is ApiResult.Failure -> this
}

inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = mapResult(transform)
