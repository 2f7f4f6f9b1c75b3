package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for blocking work (network, database, files). */
object IoDispatchers {
    fun dispatcher(): CoroutineDispatcher = Dispatchers.IO
}
