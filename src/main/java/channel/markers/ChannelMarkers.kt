/*
 * Singleton Symbol markers that channel code can return or store as sentinels for outcomes such as
 * empty, offer success or failure.
 */
package channel.markers

import kotlinx.coroutines.internal.Symbol

object ChannelMarkers {
    val emptyMarker = Symbol("EMPTY")
    val offerSuccess = Symbol("OFFER_SUCCESS")
    val offerFailed = Symbol("OFFER_FAILED")
    val pollFailed = Symbol("POLL_FAILED")
    val enqueueFailed = Symbol("ENQUEUE_FAILED")
    val onCloseHandlerInvoked = Symbol("ON_CLOSE_HANDLER_INVOKED")
}
