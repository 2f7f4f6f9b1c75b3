package com.melvetor.stepsapp.view.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.account.LocalUserStore;

import app.util.ThemePalette;

/**
 * Progress ring: a gray track and, from the top clockwise, an arc for the progress (a fraction,
 * 1 = full ring). The arc takes the theme colour unless refreshWithColor sets one.
 */
public class CircularChartView extends View {

    public enum LineWidth {
        normal, wide
    }

    private Paint trackPaint;
    private Paint progressPaint;
    private final RectF bounds = new RectF();

    private LineWidth lineWidth = LineWidth.wide;
    private Integer color = null;
    private int themeColor;
    private int animationDuration = ChartConstants.ANIMATION_DURATION;
    private double progress = 0;
    private ValueAnimator animator;

    public CircularChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.ST_lightGray));
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        applyLineWidth();
        themeColor = ThemePalette.forTheme(context).accentColor;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Length in ms of the next animated change; 0 draws it at once.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Draws the given progress at once, stopping a running animation.
     */
    public void setProgress(double progress) {
        if (animator != null) {
            animator.cancel();
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * Shows the steps as a share of the user's daily goal. A tracked day moves on from the
     * progress shown; any other day fills from empty.
     */
    public void setStepsAnimated(int steps, boolean tracking) {
        int goal = LocalUserStore.get(getContext()).getStepsPerDay();
        if (!tracking) {
            setProgress(0);
        }
        setProgressAnimated(goal > 0 ? (double) steps / goal : 0, true);
    }

    /**
     * Moves to the progress over animationDuration, or at once when animate is false.
     */
    public void setProgressAnimated(double target, boolean animate) {
        if (Double.isNaN(target) || Double.isInfinite(target)) {
            target = 0;
        }
        // The theme may have changed since the last update.
        themeColor = ThemePalette.forTheme(getContext()).accentColor;
        if (!animate || animationDuration <= 0) {
            setProgress(target);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat((float) progress, (float) target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public LineWidth getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(LineWidth lineWidth) {
        this.lineWidth = lineWidth;
        applyLineWidth();
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Draws the arc in the given colour from now on.
     */
    public void refreshWithColor(int color) {
        this.color = color;
        invalidate();
    }

    private void applyLineWidth() {
        int dimen = lineWidth == LineWidth.normal
                ? R.dimen.circular_chart_line_width_normal
                : R.dimen.circular_chart_line_width_wide;
        float width = getResources().getDimension(dimen);
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
    }

    private void updateBounds(int w, int h) {
        // The stroke is centred on the circle, so half of it is kept inside the view.
        float inset = trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // More than the goal still draws one full ring.
        float sweep = (float) (360 * Math.min(Math.max(progress, 0), 1));
        if (sweep > 0) {
            progressPaint.setColor(color != null ? color : themeColor);
            canvas.drawArc(bounds, -90, sweep, false, progressPaint);
        }
    }
}
