/*
 * Starts a suspending lambda, with or without a receiver. Each call builds a frame bound to
 * completion, lets the context's interceptor wrap it, then resumes it with Unit so the body begins
 * running.
 */
package context

import coroutines.createCoroutineFrame
import coroutines.createCoroutineFrameWithReceiver
import coroutines.interceptContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

object CoroutineStarter {

    fun <T> startCoroutine(start: (Continuation<T>) -> Any?, completion: Continuation<T>) {
        start.createCoroutineFrame(completion).interceptContinuation().resume(Unit)
    }

    fun <R, T> startCoroutine(start: (R, Continuation<T>) -> Any?, receiver: R, completion: Continuation<T>) {
        start.createCoroutineFrameWithReceiver(receiver, completion).interceptContinuation().resume(Unit)
    }
}
