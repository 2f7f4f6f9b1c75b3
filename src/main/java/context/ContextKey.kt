/*
 * Key that links an element subtype to a base key. isSubKey matches this key or the root of the
 * base chain, and tryCast narrows through the given function.
 */
package context

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

abstract class ContextKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val safeCast: (element: Element) -> E?
) : Key<E> {
    private val topmostKey: Key<*>

    fun isSubKey(key: Key<*>): Boolean {
        return key === this || topmostKey === key
    }

    fun tryCast(element: Element): E? {
        return safeCast(element)
    }

    init {
        // Chains collapse to their root: C over B over plain key A gives A.
        topmostKey = if (baseKey is ContextKey<*, *>) baseKey.topmostKey else baseKey
    }
}
