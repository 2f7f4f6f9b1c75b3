/*
 * Stores GateKeeper lists per app id in nested concurrent maps; each set replaces an app's whole
 * map, and each get builds a new list.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {

    // map appId -> (map name -> GateKeeper)
    private val gateKeepersByAppId = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return gateKeepersByAppId.get(appId)?.let { gateKeeperMap ->
            gateKeeperMap.entries.map {
                it.value
            }
        }
    }

    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val map = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            // Duplicate names keep the last entry; an empty list still gives an empty result, not
            // null.
            map[gateKeeper.name] = gateKeeper
        }
        gateKeepersByAppId[appId] = map
    }
}
