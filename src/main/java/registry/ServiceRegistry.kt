package registry

import android.app.Service

/**
 * The app's running services: BaseService registers itself when it starts and leaves when it stops.
 */
object ServiceRegistry {
    private val running = mutableSetOf<Service>()

    @Synchronized
    fun register(service: Service) {
        running.add(service)
    }

    @Synchronized
    fun unregister(service: Service) {
        running.remove(service)
    }
}
