/*
 * Coroutine context with no elements. Adding returns the other context, fold returns initial
 * unchanged, get yields null and minusKey returns itself.
 */
package context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

object EmptyContext : CoroutineContext, Serializable {
    private const val serialVersionUID = 0L

    /**
     * Returning the singleton keeps deserialisation from creating a second instance.
     */
    private fun readResolve(): Any = EmptyContext

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial

    override fun hashCode(): Int = 0

    override fun minusKey(key: Key<*>): CoroutineContext = this

    override fun <E : Element> get(key: Key<E>): E? = null

    override fun toString(): String = "EmptyCoroutineContext"
}
