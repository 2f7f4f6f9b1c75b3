/*
 * Draws a horizontal progress bar as a rounded background track with a rounded progress track
 * inset inside it, whose width follows progress from 0 to 1. Colors, inset and progress start from
 * styled attributes, and null values set later fall back to defaults, the progress color taken
 * from the theme palette's accent. invalidate is overridden to reapply colors and rebuild both
 * rectangles, so every setter goes through it before the next draw. A local broadcast receiver is
 * registered only while the view is attached.
 */
package com.melvetor.stepsapp.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.ThemePalette
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ResourceIds
import kotlin.math.max

class ProgressView(context: Context, attrs: AttributeSet?, style: Int) : View(context, attrs, style) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Clamped to 0..1, so 1.7 stores 1 and -0.2 stores 0; every change redraws.
     */
    var progress: Float = 0f
        set(value) {
            field = Math.min(Math.max(value, 0f), 1f)
            invalidate()
        }

    /**
     * Null means use the default; the default getters are read on each use, so a theme change is
     * picked up on the next invalidate.
     */
    private var backgroundTrackTint: Int? = null
    private var progressTrackTint: Int? = null
    private var progressTrackInset: Int? = null

    /**
     * Content area inside the padding, set in onSizeChanged; both track rectangles are derived
     * from it.
     */
    private var bounds = RectF(0f, 0f, 0f, 0f)
    private var backgroundRect = RectF(bounds)
    private var progressRect = RectF(bounds)
    private var density = resources.displayMetrics.density
    private val defaultInset = density * 0f
    private val defaultBackgroundTrackTint: Int
        get() = ContextCompat.getColor(context, R.color.ST_grey_cardview)
    private val defaultProgressTrackTint: Int
        get() = ThemePalette.forTheme(context).accentColor
    private val backgroundPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val progressPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val themeReceiver: BroadcastReceiver = ProgressInvalidateReceiver(this)

    init {
        loadAttributes(attrs, style)
    }

    private companion object

    /**
     * A corner radius of half the height turns both ends into semicircles, giving a pill shape;
     * the background uses the same rule.
     */
    private fun drawProgress(c: Canvas) {
        c.drawRoundRect(progressRect, progressRect.height() * 0.5f, progressRect.height() * 0.5f, progressPaint)
    }

    private fun drawBackground(c: Canvas) {
        c.drawRoundRect(backgroundRect, backgroundRect.height() * 0.5f, backgroundRect.height() * 0.5f, backgroundPaint)
    }

    /**
     * Reads progress, both tints and the inset from the theme-styled attributes, using the
     * defaults where absent, recycles the array and then applies the colors.
     */
    private fun loadAttributes(attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        context.theme.obtainStyledAttributes(attrs, ResourceIds.ProgressView, defStyleAttr, defStyleRes).also { attrArray ->
            progress = attrArray.getFloat(1, 0f)
            backgroundTrackTint = attrArray.getColor(0, defaultBackgroundTrackTint)
            progressTrackTint = attrArray.getColor(3, defaultProgressTrackTint)
            progressTrackInset = attrArray.getDimension(2, defaultInset).toInt()
            attrArray.recycle()
        }
        applyColors()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister in onDetachedFromWindow, so the receiver only hears
        // theme-did-update broadcasts while attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(themeReceiver, IntentFilter("theme-did-update"))
        // Catches up with a theme change sent while detached.
        invalidate()
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver)
        super.onDetachedFromWindow()
    }

    /**
     * The background fills the bounds; the progress track is inset on every side and widened to
     * progress times its inset width, but never narrower than its height once progress is above 0.
     * Example: inset width 200, height 20, progress 0.05 gives max(20, 10) = 20, a circle;
     * progress 0.5 gives 100; progress 0 gives zero width.
     */
    private fun updateRects() {
        val inset = progressTrackInset?.toFloat() ?: defaultInset
        backgroundRect = RectF(bounds)
        progressRect = RectF(bounds).apply {
            this.inset(inset, inset)
            right = if (progress > 0f) left + max(height(), width() * progress) else left
        }
    }

    private fun applyColors() {
        backgroundPaint.color = backgroundTrackTint ?: defaultBackgroundTrackTint
        progressPaint.color = progressTrackTint ?: defaultProgressTrackTint
    }

    /**
     * Runs for every state change and whenever other code calls invalidate, so colors and
     * rectangles are current when onDraw runs.
     */
    override fun invalidate() {
        super.invalidate()
        applyColors()
        updateRects()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            drawBackground(canvas)
            drawProgress(canvas)
        }
    }

    /**
     * Padding is subtracted here, so neither track draws into it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bounds = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (w - paddingRight).toFloat(),
            (h - paddingBottom).toFloat()
        )
        updateRects()
    }

    /**
     * Passing null reverts to the default tint for this track; the inset setter treats null the
     * same way.
     */
    fun setBackgroundTrackTint(color: Int?) {
        backgroundTrackTint = color
        invalidate()
    }

    fun setProgressTrackInset(inset: Int?) {
        progressTrackInset = inset
        invalidate()
    }

    fun setProgressTrackTint(color: Int?) {
        progressTrackTint = color
        invalidate()
    }
}
