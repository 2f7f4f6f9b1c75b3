package com.melvetor.shared.util

import app.util.AppInfo

interface AppVersionProvider {
    /**
     * A function, so an implementation may compute it on each call.
     */
    fun getVersion(): AppInfo
}
