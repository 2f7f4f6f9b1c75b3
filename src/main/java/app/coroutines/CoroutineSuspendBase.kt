package app.coroutines

/**
 * This adds only the suspended marker to the CoroutineUtils helpers; compare results to it with
 * ===.
 */
open class CoroutineSuspendBase : CoroutineUtils() {

    companion object {

        /**
         * Marker value returned by a suspending call that has suspended.
         */
        @JvmStatic
        val coroutineSuspendedMarker: Any
            get() = CoroutineMarker.COROUTINE_SUSPENDED
    }
}
