/*
 * Base element that keeps the key passed in, so subclasses only supply it.
 */
package context

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

abstract class ContextElement(key: Key<*>) : Element {
    override val key: Key<*> = key
}
