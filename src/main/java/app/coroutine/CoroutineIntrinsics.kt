package app.coroutine

import i6.q1_2
import i6.u_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.f_2
import kotlinx.coroutines.internal.b0_2
import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.h0_2

/**
 * Runs [block] directly in the context of [completion] and resumes the
 * completion unless the block suspended.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <T> startDirect(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    // Both the block and the resumes below use actualCompletion; the context is still read from
    // completion.
    val actualCompletion = f_2.a(completion)
    val result = try {
        val context = completion.context
        val oldState = h0_2.c(context, null)
        try {
            block(actualCompletion)
        } finally {
            // Restoring in finally hands oldState back even when block throws.
            h0_2.a(context, oldState)
        }
    } catch (e: Throwable) {
        // Unlike the starters in CoroutineLauncher, a throw here only resumes the completion and
        // is not rethrown.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // When the block suspended, it resumes the completion itself later, so resuming here would
    // resume it twice.
    if (result !== COROUTINE_SUSPENDED) {
        val r = Result.success(result as T)
        actualCompletion.resumeWith(r)
    }
}

/**
 * Starts this function without dispatching.
 */
fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) =
    startDirect(completion) { actualCompletion ->
        (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
    }

/**
 * Starts this function with [receiver] without dispatching.
 */
fun <R, T> (suspend R.() -> T).startUndispatchedWithReceiver(
    receiver: R,
    completion: Continuation<T>,
) = startDirect(completion) { actualCompletion ->
    (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
}

/**
 * Runs [block] directly with this coroutine as its continuation and returns
 * its unboxed result, or [COROUTINE_SUSPENDED] if it has not completed yet.
 */
fun <T, R> b0_2<T>.startUndispatchedOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // Invoking the block with this coroutine as continuation runs it on the current thread up to
    // its first suspension.
    return try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A throw is turned into a value so it takes the same path below as a returned result.
        u_2(e)
    }.let { result ->
        if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
            val state = a0(result)
            if (state === q1_2.b) COROUTINE_SUSPENDED else {
                // A u_2 state ends the call by throwing its cause instead of returning it.
                if (state is u_2) {
                    val cause = state.a
                    val uCont = c
                    throw if (i6.h0_2.d() && uCont is CoroutineStackFrame) {
                        c0_2.a(cause, uCont)
                    } else {
                        cause
                    }
                }
                // Any other state is returned through q1_2.h as the call's result.
                q1_2.h(state)
            }
        }
    }
}
