/*
 * Sealed base for main-thread dispatchers that also support delayed execution via Delay.
 */
package app.dispatch

import coroutines.MainDispatcher
import kotlinx.coroutines.Delay

internal sealed class HandlerDispatcher : MainDispatcher(), Delay
