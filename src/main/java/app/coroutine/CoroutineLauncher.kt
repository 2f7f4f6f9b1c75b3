package app.coroutine

import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/*
 * Functions in this file start coroutines through an intercepted continuation
 * and report failures thrown while starting to the given completion.
 */

/**
 * Starts [block] with [receiver] as a cancellable coroutine.
 *
 * @param block
 * Suspendable function with a receiver.
 *
 * @param receiver
 * The receiver passed to [block].
 *
 * @param completion [Continuation] to be resumed when [block] completes.
 *
 * @param onCancellation Callback passed on when resuming the started coroutine.
 */
fun <R, T> startCoroutineWithHandler(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // The coroutine is created without starting; resumeCancellableWith on the intercepted
        // continuation then starts it, possibly through a dispatcher.
        block.createCoroutineUnintercepted(receiver, completion)
            .intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        // A failure while starting reaches completion and is then rethrown to the caller.
        completion.resumeWithException(e)
    }
}

/**
 * Starts this function as a cancellable coroutine.
 *
 * @param completion [Continuation] to be resumed when [this] completes.
 */
fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion)
            .intercepted()
            .resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

/**
 * Resumes this continuation with [Unit] through its interceptor.
 *
 * @param failureCompletion Receives the failure if resuming throws.
 */
fun Continuation<Unit>.startCoroutineCancellable(failureCompletion: Continuation<*>) {
    try {
        intercepted()
            .resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // The failure goes to failureCompletion, not to the continuation being resumed.
        failureCompletion.resumeWithException(e)
    }
}

/**
 * Resumes this continuation with [e] as a failure and rethrows it.
 *
 * @param e The throwable to be reported and thrown.
 */
private fun Continuation<*>.resumeWithException(e: Throwable) {
    // Completion is resumed before the throw, so it sees the failure even though the caller's
    // stack then unwinds.
    resumeWith(Result.failure(e))
    throw e
}
