package com.melvetor.stepsapp.view

import android.graphics.Paint

/**
 * A [Paint] instance factory with anti-aliasing set to `true`.
 */
internal object DefaultPaintFactory : () -> Paint {
    /**
     * Each call returns a new anti-aliased Paint, configured the same as AntiAliasPaintFactory.
     */
    override fun invoke(): Paint {
        return Paint().apply {
            isAntiAlias = true
        }
    }
}
