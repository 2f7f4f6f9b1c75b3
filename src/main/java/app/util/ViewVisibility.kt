/*
 * Sets view visibility directly or through 300 ms alpha fades, with every helper ignoring a null
 * view, and exposes the same functions as an object for qualified calls and as nullable View
 * extensions.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun makeInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

fun fadeOut(view: View?) {
    // The view becomes GONE only when the fade ends, so it stays laid out while fading.
    view?.animate()?.alpha(0f)?.setDuration(300)?.setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.visibility = View.GONE
        }
    })
}

fun fadeIn(view: View?) {
    // Alpha is set to 0 and the view made visible before animating to 1; the start listener sets
    // both again once the animation begins.
    view?.alpha = 0f
    view?.visibility = View.VISIBLE
    view?.animate()?.alpha(1f)?.setDuration(300)?.setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
            super.onAnimationStart(animation)
            view.visibility = View.VISIBLE
            view.alpha = 0f
        }
    })
}

/**
 * The same functions, called as ViewVisibility.show(view).
 */
object ViewVisibility {
    fun show(view: View?) = app.util.show(view)
    fun hide(view: View?) = app.util.hide(view)
    fun makeInvisible(view: View?) = app.util.makeInvisible(view)
    fun fadeIn(view: View?) = app.util.fadeIn(view)
    fun fadeOut(view: View?) = app.util.fadeOut(view)
}

/**
 * The same functions, called as view.show().
 */
@JvmName("showView")
fun View?.show() = show(this)
@JvmName("hideView")
fun View?.hide() = hide(this)
@JvmName("makeViewInvisible")
fun View?.makeInvisible() = makeInvisible(this)
