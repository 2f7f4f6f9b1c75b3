/*
 * Offers coroutine-frame creation, interception and the suspended marker as static calls, each a
 * one-line delegate to the companion of CoroutineUtils or CoroutineSuspendBase. @JvmStatic lets
 * Java callers reach them without the Companion qualifier. Nothing here holds state, so the calls
 * can be made in any order.
 */
package app.coroutines

import kotlin.coroutines.Continuation

class CoroutineIntrinsics : CoroutineSuspendBase() {

    /**
     * Everything sits in the companion, so callers never need an instance of this class.
     */
    companion object {

        /**
         * @see CoroutineUtils.createCoroutineFrame
         */
        @JvmStatic
        fun <T> createCoroutineUnintercepted(
                block: suspend () -> T,
                completion: Continuation<T>): Continuation<Unit> =
                CoroutineUtils.createCoroutineFrame(block, completion)

        /**
         * @see CoroutineUtils.createCoroutineFrameWithReceiver
         */
        @JvmStatic
        fun <R, T> createCoroutineUninterceptedWithReceiver(
                block: suspend R.() -> T,
                receiver: R,
                completion: Continuation<T>): Continuation<Unit> =
                CoroutineUtils.createCoroutineFrameWithReceiver(block, receiver, completion)

        /**
         * @see CoroutineUtils.interceptContinuation
         */
        @JvmStatic
        fun <T> intercepted(continuation: Continuation<T>): Continuation<T> =
                CoroutineUtils.interceptContinuation(continuation)

        /**
         * @see CoroutineSuspendBase.coroutineSuspendedMarker
         */
        @JvmStatic
        val suspendedMarker: Any
            get() = CoroutineSuspendBase.coroutineSuspendedMarker
    }
}
