/*
 * Supplies the app's version as an AppVersion value for callers that need it.
 */
package com.melvetor.shared.util

import app.encoding.AppVersion

interface AppVersionProvider {
    fun getVersion(): AppVersion
}
