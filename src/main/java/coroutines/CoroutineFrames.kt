package coroutines

import app.coroutines.CoroutineUtils
import kotlin.coroutines.Continuation

// CoroutineUtils' frame helpers in the extension form that context/CoroutineStarter calls; a
// (Continuation) -> Any? block is how a suspend lambda stands on the JVM.

@Suppress("UNCHECKED_CAST")
fun <T> ((Continuation<T>) -> Any?).createCoroutineFrame(completion: Continuation<T>): Continuation<Unit> =
    CoroutineUtils.createCoroutineFrame(this as suspend () -> T, completion)

@Suppress("UNCHECKED_CAST")
fun <R, T> ((R, Continuation<T>) -> Any?).createCoroutineFrameWithReceiver(receiver: R, completion: Continuation<T>): Continuation<Unit> =
    CoroutineUtils.createCoroutineFrameWithReceiver(this as suspend R.() -> T, receiver, completion)

fun <T> Continuation<T>.interceptContinuation(): Continuation<T> = CoroutineUtils.interceptContinuation(this)
