/*
 * Turns a held press into clicks that repeat faster over time. onTouch clicks once on ACTION_DOWN
 * and schedules repeatRunnable, which reschedules itself on the shared Handler with a shorter
 * delay each run. ACTION_UP or ACTION_CANCEL cancels pending runs, resets currentDelay and reports
 * the release to AnimationListener. currentView and currentDelay are shared between onTouch and
 * the runnable.
 */
package com.melvetor.stepsapp.view

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * A touch listener that can be set on any view (e.g. a Button).
 * While the view is held it repeatedly runs a clickListener. The first
 * click is fired immediately, the next one after the initialDelay, and
 * later ones with a delay that shrinks step by step down to the repeatInterval.
 */
class RepeatListener(
    private val clickListener: View.OnClickListener?,
    private val animationListener: AnimationListener,
    private val increment: Boolean,
) : View.OnTouchListener {
    private var initialDelay = 400
    private var currentDelay = 400
    private var repeatInterval = 60
    private val handler = Handler()
    private var currentView: View? = null

    init {
        // A null clickListener is rejected at construction, which the later !! on it relies on.
        clickListener ?: throw IllegalArgumentException("null runnable")
    }

    private val repeatRunnable: Runnable = object : Runnable {
        override fun run() {
            if (currentView!!.isEnabled) {
                if (increment) {
                    // currentDelay still equals initialDelay only on the first repeat, so the held
                    // callbacks fire from the second repeat on.
                    if (currentDelay != initialDelay) {
                        animationListener.onIncrementHeld()
                    }
                } else {
                    if (currentDelay != initialDelay) {
                        animationListener.onDecrementHeld()
                    }
                }
                // Each run cuts the delay by 70 ms and clamps it at repeatInterval: 400, 330, 260,
                // 190, 120, then 50 becomes 60 and stays there.
                currentDelay -= 70
                if (currentDelay <= repeatInterval) {
                    currentDelay = repeatInterval
                }
                handler.postDelayed(this, currentDelay.toLong())
                clickListener?.onClick(currentView)
            } else {
                // A view disabled mid-hold ends the cycle here without calling onPressReleased,
                // and currentDelay keeps its value until the next ACTION_UP.
                handler.removeCallbacks(this)
                currentView!!.isPressed = false
                currentView = null
            }
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(repeatRunnable)
                handler.postDelayed(repeatRunnable, initialDelay.toLong())
                currentView = view
                currentView!!.isPressed = true
                clickListener!!.onClick(view)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(repeatRunnable)
                currentDelay = initialDelay
                currentView?.isPressed = false
                animationListener.onPressReleased()
                currentView = null
                return true
            }
        }
        return false
    }

    interface AnimationListener {
        fun onPressReleased()
        fun onIncrementHeld()
        fun onDecrementHeld()
    }
}
