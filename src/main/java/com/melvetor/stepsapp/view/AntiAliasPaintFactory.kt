package com.melvetor.stepsapp.view

import android.graphics.Paint

/**
 * A [Paint] instance factory with anti-aliasing set to `true`.
 */
internal object AntiAliasPaintFactory : () -> Paint {
    /**
     * Each call returns a new Paint, so callers can change it without affecting other users.
     */
    override fun invoke(): Paint {
        return Paint().apply {
            isAntiAlias = true
        }
    }
}
