/*
 * Compound card that shows a stat value between plus and minus buttons and forwards presses to a
 * StepperViewCallback. Each button gets a RepeatListener whose clicks play a click sound and a
 * haptic tick, pulse the value label and call the callback; the same listener reports holds and
 * the release back through AnimationListener. While a button is held, onIncrementHeld or
 * onDecrementHeld keeps the label scaled and sets isGrowing or isShrinking, which suppress the
 * per-click pulses until onPressReleased animates the scale back and clears the flags. The
 * MediaPlayer is released on detach and recreated on reattach.
 */
package com.melvetor.stepsapp.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.StepperViewBinding
import app.util.ViewVisibility
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.model.Stat

/** The binding names the value label's field after the view, without the id's prefix. */
private val StepperViewBinding.stepperValueLabel get() = valueLabel

class StepperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle), RepeatListener.AnimationListener {
    /**
     * The two-argument inflate adds the layout's views straight into this view rather than into a
     * separate root.
     */
    private val binding = StepperViewBinding.inflate(LayoutInflater.from(context), this)
    private val paddingDimension by lazy { resources.getDimensionPixelSize(R.dimen.default_padding) }
    /**
     * Replaced in onAttachedToWindow when clickSoundReleased is set, because onDetachedFromWindow
     * releases it and a released MediaPlayer cannot be started again.
     */
    private var clickSound: MediaPlayer = MediaPlayer.create(context, R.raw.click_done_checkbox)
    private var clickSoundReleased = false
    private var baseTextSize: Float = binding.stepperValueLabel.textSize
    var callback: StepperViewCallback? = null

    interface StepperViewCallback {
        fun onPlusClicked()
        fun onMinusClicked()
        fun onProBadgeClicked()
    }

    private val padding: Int
        get() {
            return paddingDimension
        }

    init {
        setPadding(0, padding, 0, padding)
        setBackgroundResource(R.drawable.card_background)

        // Both listeners report holds back to this view; the Boolean picks onIncrementHeld or
        // onDecrementHeld.
        binding.plusButton.setOnTouchListener(RepeatListener({ plusButtonTouched(it) }, this, true))
        binding.minusButton.setOnTouchListener(RepeatListener({ minusButtonTouched(it) }, this, false))
        binding.proBadge.setOnClickListener { proBadgeClicked(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a player released by an earlier detach is replaced, so the one created at
        // construction is kept on the first attach.
        if (clickSoundReleased) {
            clickSound = MediaPlayer.create(context, R.raw.click_done_checkbox)
            clickSoundReleased = false
        }
    }

    override fun onDetachedFromWindow() {
        clickSound.release()
        clickSoundReleased = true
        super.onDetachedFromWindow()
    }

    private fun plusButtonTouched(view: View) {
        playClickFeedback()
        // The pulse is skipped while either hold animation has the label scaled, so it does not
        // fight the held scale; the callback still fires on every click.
        if (!isShrinking && !isGrowing) {
            growPulse()
        }
        this.callback?.onPlusClicked()
    }

    private fun minusButtonTouched(view: View) {
        playClickFeedback()
        if (!isShrinking && !isGrowing) {
            shrinkPulse()
        }
        this.callback?.onMinusClicked()
    }

    private fun proBadgeClicked(view: View) {
        this.callback?.onProBadgeClicked()
    }

    /**
     * Scales the value label 1 to 0.7 and back to 1 over 200 ms; a cancel snaps it to 1 so it is
     * not left part-way.
     */
    private fun shrinkPulse() {
        val valueLabel = binding.stepperValueLabel
        val animator = ValueAnimator.ofFloat(1f, 0.7f, 1f)
        animator.duration = 200
        animator.addUpdateListener { animation: ValueAnimator ->
            val scale = animation.animatedValue as Float
            valueLabel.scaleX = scale
            valueLabel.scaleY = scale
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // not used here
            }

            override fun onAnimationCancel(animation: Animator) {
                valueLabel.scaleX = 1f
                valueLabel.scaleY = 1f
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Starts from 0.7, the scale onDecrementHeld ends at, and returns to 1 over 300 ms.
     */
    private fun restoreScale() {
        // Restore original size
        val valueLabel = binding.stepperValueLabel
        val restoreAnimator = ValueAnimator.ofFloat(0.7f, 1f)
        restoreAnimator.duration = 300
        restoreAnimator.addUpdateListener { animation: ValueAnimator ->
            val scale = animation.animatedValue as Float
            valueLabel.scaleX = scale
            valueLabel.scaleY = scale
        }
        restoreAnimator.start()
    }


    private fun growPulse() {
        val valueLabel = binding.stepperValueLabel
        val animator = ValueAnimator.ofFloat(1f, 1.3f, 1f)
        animator.duration = 200
        animator.addUpdateListener { animation: ValueAnimator ->
            val scale = animation.animatedValue as Float
            valueLabel.scaleX = scale
            valueLabel.scaleY = scale
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // not used here
            }

            override fun onAnimationCancel(animation: Animator) {
                valueLabel.scaleX = 1f
                valueLabel.scaleY = 1f
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Starts from 1.3, the scale onIncrementHeld ends at, and returns to 1 over 300 ms.
     */
    private fun restoreGrowScale() {
        // Restore original size
        val valueLabel = binding.stepperValueLabel
        val restoreAnimator = ValueAnimator.ofFloat(1.3f, 1f)
        restoreAnimator.duration = 300
        restoreAnimator.addUpdateListener { animation: ValueAnimator ->
            val scale = animation.animatedValue as Float
            valueLabel.scaleX = scale
            valueLabel.scaleY = scale
        }
        restoreAnimator.start()
    }

    private fun playClickFeedback() {
        // A player still playing is paused and rewound first, so each rapid repeat restarts the
        // sound from its beginning.
        if (clickSound.isPlaying) {
            clickSound.pause()
            clickSound.seekTo(0)
        }
        clickSound.start()
        performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    // whether the value label is held enlarged (plus held) or shrunk (minus held)
    private var isGrowing = false
    private var isShrinking = false
    /**
     * Called by RepeatListener on release or cancel and by the enable setters; each flag set by a
     * hold is animated back to scale 1 and cleared, and with neither flag set nothing happens.
     */
    override fun onPressReleased() {
        if (isGrowing) {
            restoreGrowScale()
            isGrowing = false
        }
        if (isShrinking) {
            restoreScale()
            isShrinking = false
        }
    }

    /**
     * RepeatListener calls this on every repeat from the second on; the flag lets only the first
     * of those start an animation.
     */
    override fun onIncrementHeld() {
        if (!isGrowing) {
            // stay enlarged while the button is held; the scale is restored on release
            val valueLabel = binding.stepperValueLabel
            // Ends at 1.3 and stays there, the value restoreGrowScale starts from on release.
            val animator = ValueAnimator.ofFloat(1f, 1.3f)
            animator.duration = 200
            animator.addUpdateListener { animation: ValueAnimator ->
                val scale = animation.animatedValue as Float
                valueLabel.scaleX = scale
                valueLabel.scaleY = scale
            }
            animator.start()
            isGrowing = true
        }
    }

    override fun onDecrementHeld() {
        if (!isShrinking) {
            // stay shrunk while the button is held; the scale is restored on release
            val valueLabel = binding.stepperValueLabel
            val animator = ValueAnimator.ofFloat(1f, 0.7f)
            animator.duration = 200
            animator.addUpdateListener { animation: ValueAnimator ->
                val scale = animation.animatedValue as Float
                valueLabel.scaleX = scale
                valueLabel.scaleY = scale
            }
            animator.start()
            isShrinking = true
        }
    }

    fun setIconDrawable(resId: Int) {
        binding.stepperIconImageView.setImageResource(resId)
    }

    fun setMinusButtonEnabled(enabled: Boolean) {
        binding.minusButton.isEnabled = enabled
        // A disabled button is shown at 20% opacity, and onPressReleased restores the label
        // because RepeatListener stops repeating on a disabled view without reporting a release.
        binding.minusButton.alpha = if (enabled) 1f else 0.2f
        if (!enabled) {
            onPressReleased()
        }
    }

    fun setPlusButtonEnabled(enabled: Boolean) {
        binding.plusButton.isEnabled = enabled
        binding.plusButton.alpha = if (enabled) 1f else 0.2f
        if (!enabled) {
            onPressReleased()
        }
    }

    fun setProBadgeVisible(visible: Boolean) {
        if (visible) {
            ViewVisibility.show(binding.proBadge)
        } else {
            ViewVisibility.hide(binding.proBadge)
        }
    }

    fun setUnitLabelText(textRes: Int) {
        binding.unitLabel.setText(textRes)
    }

    fun setValueLabelText(text: String) {
        binding.stepperValueLabel.text = text
    }

    /**
     * Fills value, unit and icon in one call; value and unit both come from getFormattedValue with
     * this view's context.
     */
    fun setupWithStat(stat: Stat) {
        val formattedValue = stat.getFormattedValue(this.context)
        binding.stepperValueLabel.text = formattedValue.value
        binding.unitLabel.text = formattedValue.unit
        binding.stepperIconImageView.setImageResource(stat.iconResource)
    }
}
