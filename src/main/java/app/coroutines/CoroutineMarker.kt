package app.coroutines

/** The suspended marker under the name that CoroutineSuspendBase reads (the stdlib's CoroutineSingletons). */
object CoroutineMarker {
    val COROUTINE_SUSPENDED: Any get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
