/*
 * Turns a suspend lambda and its completion into a startable continuation, and intercepts
 * continuations, using the coroutine runtime's internal base classes, which is why visibility
 * errors are suppressed. Both create methods run the completion through the creation probe first.
 * A compiled lambda then makes its own frame; anything else is wrapped in a hand-written two-step
 * state machine. The wrapper's type follows the completion's context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

open class CoroutineUtils {

    companion object {

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> createCoroutineFrame(block: suspend () -> T, completion: Continuation<T>): Continuation<Unit> {
            // The probe may hand back a wrapper of the completion, so only its result is used
            // below.
            val probeCompletion = probeCoroutineCreated(completion)
            // A compiled suspend lambda is itself a BaseContinuationImpl and can create a fresh
            // frame bound to the completion; any other implementation of the function type is
            // wrapped by hand.
            return (if (block is BaseContinuationImpl)
                block.create(probeCompletion) as Continuation<Any?>
            else {
                val _context = probeCompletion.context
                // Identity check: RestrictedContinuationImpl requires an empty context, so any
                // other context needs ContinuationImpl, which also carries that context so the
                // frame can be intercepted.
                if (_context === EmptyCoroutineContext) {
                    object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                        /**
                         * 0 means not started, 1 means the block has run and may be suspended, 2
                         * means done.
                         */
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                            0 -> {
                                label = 1
                                // A failure handed to the first resume is thrown before the block
                                // runs.
                                result.throwOnFailure()
                                (block as Function1<Continuation<T>, Any?>).invoke(this)
                            }
                            // Reached only if the block suspended and later resumed this frame
                            // with its outcome. Example: the block returns the suspended marker,
                            // then resumes with success(42); label goes from 1 to 2 and 42 passes
                            // on to the completion, while a failure would be rethrown instead.
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                    }
                } else {
                    object : ContinuationImpl(probeCompletion as Continuation<Any?>, _context) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (block as Function1<Continuation<T>, Any?>).invoke(this)
                            }
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                    }
                }
            }) as Continuation<Unit>
        }

        /**
         * Same construction as above, except that the compiled lambda's create and the fallback
         * invoke both take the receiver first.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <R, T> createCoroutineFrameWithReceiver(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Continuation<Unit> {
            val probeCompletion = probeCoroutineCreated(completion)
            return (if (block is BaseContinuationImpl)
                block.create(receiver, probeCompletion) as Continuation<Any?>
            else {
                val context = probeCompletion.context
                if (context === EmptyCoroutineContext) {
                    object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                    }
                } else {
                    object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
                            0 -> {
                                label = 1
                                result.throwOnFailure()
                                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                            }
                            1 -> {
                                label = 2
                                result.getOrThrow()
                            }
                            else -> error("This coroutine had already completed")
                        }
                    }
                }
            }) as Continuation<Unit>
        }

        /**
         * Only a ContinuationImpl can be intercepted; any other continuation, such as the
         * restricted wrapper built for an empty context, comes back unchanged, as does an
         * intercepted result that fails the cast.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            (continuation as? ContinuationImpl)?.intercepted() as? Continuation<T> ?: continuation
    }
}
