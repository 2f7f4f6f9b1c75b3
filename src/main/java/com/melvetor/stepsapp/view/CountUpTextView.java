package com.melvetor.stepsapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvetor.stepsapp.view.chart.ChartConstants;

import java.text.NumberFormat;

/**
 * Shows a step count, counting up (or down) from the number shown to the new one.
 */
public class CountUpTextView extends AppCompatTextView {

    private int startTime = 0;
    private int shownSteps = 0;
    private ValueAnimator animator;

    public CountUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Ms after showSteps at which counting starts; the count still ends ANIMATION_DURATION ms
     * after the call, with the ring it is paired with.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void showSteps(int steps, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || steps == shownSteps) {
            setSteps(steps);
            return;
        }
        animator = ValueAnimator.ofInt(shownSteps, steps);
        animator.setStartDelay(startTime);
        animator.setDuration(Math.max(0, ChartConstants.ANIMATION_DURATION - startTime));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSteps((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setSteps(int steps) {
        shownSteps = steps;
        setText(NumberFormat.getInstance().format(steps));
    }
}
