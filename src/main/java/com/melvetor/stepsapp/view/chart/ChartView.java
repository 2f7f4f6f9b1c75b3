/*
 * Base view for charts: it draws subclass content, a highlight line and x-axis captions, and turns
 * touches into a highlighted value index. setData stores a ChartData and may start the main
 * animation; a Choreographer frame callback then invalidates the view each frame until both the
 * main and highlight animations have run their durations. onDraw passes the eased main progress to
 * the subclass's drawContent. The touch listener waits 150 ms after a press, maps the touch x to
 * the nearest index through setTouchPoint and updateHighlight, and reports to a HighlightCallback,
 * with a click and haptic tick on each index change. A local theme-did-update broadcast rebuilds
 * the paints, and the receiver and click sound follow window attach and detach.
 */
package com.melvetor.stepsapp.view.chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvetor.stepsapp.R;

import animation.Easing;
import app.util.AppStateKt;
import app.util.ThemePalette;

import java.util.Arrays;

/**
 *
 * To be used, pass in instances to setData with animate flag.
 * Data is set using ChartView.ChartData, with values for each series, along with captions.
 * The "captions" are the labels directly below the x axis. The count of x labels is taken
 * from the size of this array.
 *
 */
public abstract class ChartView extends View {
    /**
     * Indexes are positions in the first series' values. A quick tap reports onHighlightStarted, a
     * held drag reports onHighlightMoved, and lifting after a held press reports
     * onHighlightReleased.
     */
    public interface HighlightCallback {
        void onHighlightStarted(ChartView chartView, Integer index);
        void onHighlightReleased(ChartView chartView);
        void onHighlightMoved(ChartView chartView, Integer index);
    }

    public HighlightCallback highlightCallback = null;

    public class ChartData {
        ChartSeries[] series;
        String[] captions;

        boolean hideCaptions = false;

        ChartData(ChartSeries[] series, String[] captions) {
            this.series = series;
            this.captions = captions;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChartData chartData = (ChartData) o;

            // Series are compared element by element with the identity equals that ChartSeries
            // inherits, so two ChartData are equal only when they share the same series objects
            // and have equal captions.
            return (!Arrays.equals(series, chartData.series) || !Arrays.equals(captions, chartData.captions))? false: true;

        }

        @Override
        public int hashCode() {
            int result = Arrays.hashCode(series);
            result = 31 * result + Arrays.hashCode(captions);
            return result;
        }
    }

    class ChartSeries {
        double[] values;
        Paint paint;

        ChartSeries(double[] values, Paint paint) {
            this.values = values;
            this.paint = paint;
        }
    }

    public boolean highlightEnabled = false;
    protected boolean shareChart = false;

    /**
     * Negative, so the highlight and grid lines start 20 px above the top padding.
     */
    protected int labelOffset = -20;

    protected ChartData data;
    /**
     * Index into the first series, where null means no highlight line; highlightPoint is the raw
     * touch point used to enlarge nearby captions.
     */
    protected Integer highlightIndex = null;
    protected PointF highlightPoint = null;

    private Integer lastHighlightIndex = null;

    /**
     * These are static, so every chart view shares the same caption height and the same padding
     * object.
     */
    protected static int captionY = 42;
    protected static ChartPadding padding = new ChartPadding(104, 52, 40, 52);

    private static long mainAnimationDuration = ChartConstants.MAIN_ANIMATION_DURATION;
    private static long highlightAnimationDuration = ChartConstants.HIGHLIGHT_ANIMATION_DURATION;
    private long mainAnimationStart;
    private long highlightAnimationStart;
    /**
     * True from a press until the 150 ms timer fires or the touch ends; it decides whether an
     * update is reported as a start or a move.
     */
    private boolean longPressPending;

    protected Paint highlightPaint = new Paint();
    private Paint captionPaint = new Paint();
    private Paint highlightCaptionPaint = new Paint();

    private int highlightTextColor;
    private int captionColor;
    private int captionSize;

    private MediaPlayer clickSound;
    /**
     * The palette seen at detach, compared by reference on reattach.
     */
    private ThemePalette detachedPalette;

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        highlightTextColor = ContextCompat.getColor(context, R.color.ST_white);
        captionColor = ContextCompat.getColor(context, R.color.ST_grey);
        captionSize = getResources().getDimensionPixelSize(R.dimen.default_chart_captions_text);

        // Created here and created again on attach, because detaching releases it.
        clickSound = MediaPlayer.create(context, R.raw.click_action_checkbox);

        init();
    }

    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            long mainAnimationElapsed = System.currentTimeMillis() - mainAnimationStart;
            long highlightAnimationElapsed = System.currentTimeMillis() - highlightAnimationStart;
            // Re-posts itself while either animation is within its duration, so one start call
            // drives redraws until both finish.
            if (mainAnimationElapsed < mainAnimationDuration || highlightAnimationElapsed < highlightAnimationDuration) {
                Choreographer.getInstance().postFrameCallback(frameCallback);
                postInvalidate();
            }
        }
    };

    ///////////////////////////////////////////
    // Draw related & animation related code //
    ///////////////////////////////////////////

    private void drawCaptions(Canvas canvas) {
        int availableWidth = getWidth() - padding.left - padding.right;

        int numCaptions = data.captions.length;
        // Captions within a sixth of the width of the touch point grow; with 600 px, a caption 50
        // px away gets scale 0.5 and text 14% larger.
        float highlightRange = availableWidth / 6f;
        // Captions are spread over numCaptions - 1 gaps, so the first and last sit on the left and
        // right padding edges.
        float captionSpacing = availableWidth / (numCaptions - 1f);

        for (int i = 0; i < numCaptions; i++) {
            String caption = data.captions[i].toUpperCase();

            float x = padding.left + i * captionSpacing;
            if (highlightIndex != null && i == highlightIndex) {
                // In RTL locales the text is mirrored horizontally by a negative scale.
                if (AppStateKt.isRtlLocale()) {
                    highlightCaptionPaint.setTextScaleX(-1);
                }
                canvas.drawText(caption, x, (float) captionY, highlightCaptionPaint);
            } else {
                if (AppStateKt.isRtlLocale()) {
                    captionPaint.setTextScaleX(-1);
                }
                // Size and color are reset for each caption because the scaling below changes the
                // shared paint.
                captionPaint.setTextSize(captionSize);
                captionPaint.setColor(captionColor);

                if (highlightPoint != null && highlightEnabled) {
                    float distance = Math.abs(highlightPoint.x - x);
                    if (distance < highlightRange) {
                        // captions close to the touch point grow by up to 28%
                        float scale = 1 - distance / highlightRange;
                        captionPaint.setTextSize(captionPaint.getTextSize() * (scale * 0.28f + 1.0f));
                    }
                    // Only captions within a quarter of the range take the highlight color.
                    if (distance < highlightRange * 0.25) {
                        captionPaint.setColor(highlightTextColor);
                    }
                }
                canvas.drawText(caption, x, (float) captionY, captionPaint);
            }
        }
    }

    protected void drawHighlightLine(Canvas canvas) {
        if (highlightIndex == null) { return; }
        if (!highlightEnabled) { return; }

        int w = getWidth() - padding.left - padding.right;
        // Points sit at length - 1 equal gaps, the same spacing setTouchPoint uses to map x back
        // to an index.
        float xSpace = (float) w / (float) (data.series[0].values.length - 1);
        float x = padding.left + highlightIndex * xSpace;
        canvas.drawLine(x, padding.top + labelOffset, x, getHeight() - padding.bottom, highlightPaint);
    }

    /**
     * Subclasses draw their series here; progress is the eased main animation value from 0 to 1.
     */
    protected void drawContent(Canvas canvas, double progress) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setData has been called.
        if (data == null) { return; }

        drawContent(canvas, getMainAnimationProgress());

        drawHighlightLine(canvas);

        if (!shareChart) {
            drawCaptions(canvas);
        }
    }

    protected double getHighlightAnimationProgress() {
        // Elapsed time over the duration is clamped to 0..1 before easing, so progress stays at 1
        // once the animation is over.
        return Easing.ease(Math.min(Math.max((double) (System.currentTimeMillis() - highlightAnimationStart) / highlightAnimationDuration, 0.0), 1.0));
    }

    protected double getMainAnimationProgress() {
        return Easing.ease(Math.min(Math.max((double) (System.currentTimeMillis() - mainAnimationStart) / mainAnimationDuration, 0.0), 1.0));
    }

    public void startHighlightAnimation() {
        highlightAnimationStart = System.currentTimeMillis();
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void startMainAnimation() {
        mainAnimationStart = System.currentTimeMillis();
        highlightAnimationStart = System.currentTimeMillis();
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * True while a touch or tap selects a point: the highlight line is drawn.
     */
    public boolean isHighlighting() {
        return highlightEnabled;
    }

    public void setHighlighting(boolean highlighting) {
        highlightEnabled = highlighting;
        postInvalidate();
    }

    public void playIntroAnimation() {
        startMainAnimation();
    }

    /**
     * Without animation the view is only redrawn, and progress still comes from the last main
     * start, so the new data shows at full height unless an earlier animation is still running.
     */
    public void setData(ChartData data, Boolean animate) {
        this.data = data;
        if (animate) {
            startMainAnimation();
        } else {
            postInvalidate();
        }
    }

    /**
     * Subclasses override this and call super; it runs during construction and on every theme
     * broadcast.
     */
    protected void initPaints() {
        captionPaint.setStyle(Paint.Style.FILL);
        captionPaint.setAntiAlias(true);
        captionPaint.setColor(captionColor);
        captionPaint.setTextSize(captionSize);
        captionPaint.setTextAlign(Paint.Align.CENTER);

        highlightCaptionPaint.setStyle(Paint.Style.FILL);
        highlightCaptionPaint.setAntiAlias(true);
        highlightCaptionPaint.setColor(highlightTextColor);
        highlightCaptionPaint.setTextSize(captionSize * 1.1f);
        highlightCaptionPaint.setTextAlign(Paint.Align.CENTER);

        highlightPaint.setColor(highlightTextColor);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(4f);
    }

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-initialize paints with the new theme colors
            initPaints();
            invalidate();
        }
    };

    private void registerThemeReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(themeReceiver, new IntentFilter("theme-did-update"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init already registered the receiver, so it is unregistered first to avoid a second
        // registration.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(themeReceiver);
        registerThemeReceiver();
        // A theme change sent while detached was missed: repaint as the receiver would have.
        if (detachedPalette != null && detachedPalette != ThemePalette.forTheme(getContext())) {
            initPaints();
            invalidate();
        }
        if (clickSound == null) {
            clickSound = MediaPlayer.create(getContext(), R.raw.click_action_checkbox);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(themeReceiver);
        // The receiver is off while detached, so the palette is remembered to catch a theme change
        // on reattach.
        detachedPalette = ThemePalette.forTheme(getContext());
        if (clickSound != null) {
            clickSound.release();
            clickSound = null;
        }
        super.onDetachedFromWindow();
    }

    protected void init() {
        initPaints();
        registerThemeReceiver();
        // init runs inside the base constructor, before subclass field initializers, so an
        // overriding initPaints sees only default values and must assign what it needs.
        setOnTouchListener(touchListener);
    }

    private PointF touchPoint = null;

    private void setTouchPoint(PointF point) {
        // With no data or an empty first series, only the highlight point is cleared.
        if (data == null || data.series.length == 0 || data.series[0].values.length == 0) {
            updateHighlight(null, null);
            return;
        }

        // Truncated x values are compared, so moves under a pixel or purely vertical moves do
        // nothing.
        if (touchPoint != null && point != null && (int) touchPoint.x == (int) point.x) {
            return; // skip if the x position did not change
        }

        touchPoint = point;

        if (point == null) {
            updateHighlight(null, null);
            return;
        }

        // Remove the paddings from the touch point
        PointF costCompensatedPoint = new PointF();
        costCompensatedPoint.x = point.x - padding.left;
        costCompensatedPoint.y = point.y - padding.top;

        // Shift by half a step so the nearest index is picked
        float xSpace = (float) (getWidth() - padding.left - padding.right) / (float) (data.series[0].values.length - 1);
        costCompensatedPoint.x = costCompensatedPoint.x + xSpace / 2.0f;

        // With 480 px and 25 values the step is 20 px: a touch 29 px in becomes 39, and 39 / 480 *
        // 24 truncates to index 1, while a touch 31 px in gives index 2.
        int w = getWidth() - padding.left - padding.right;
        int h = getHeight() - padding.top - padding.bottom;

        // point will be in pixels, translate to unit value
        PointF p = new PointF(costCompensatedPoint.x / w, costCompensatedPoint.y / h);
        // Clamping keeps touches beyond the padding on the first or last index; x = 1 maps to
        // length - 1.
        p.x = Math.max(0.0f, p.x);
        p.x = Math.min(1.0f, p.x);
        p.y = Math.max(0.0f, p.y);
        p.y = Math.min(1.0f, p.y);
        updateHighlight(p, point);
    }

    protected void updateHighlight(PointF p, PointF point) {
        if (p == null) {
            // Only highlightPoint is cleared, so highlightIndex and the line keep the last index.
            highlightPoint = null;
        } else {
            // p is in unit coords, take only the x
            highlightIndex = (int) ((data.series[0].values.length - 1) * p.x);
            highlightPoint = point;
        }

        if (highlightCallback != null && highlightIndex != null) {
            // This is still true only when the touch ended before the 150 ms timer, so a quick tap
            // reports a start. Later updates are moves, and a click plays on each new index.
            if (longPressPending) {
                highlightCallback.onHighlightStarted(this, highlightIndex);
            } else {
                highlightCallback.onHighlightMoved(this, highlightIndex);
                if (!highlightIndex.equals(lastHighlightIndex)) {
                    playClickAndHaptic();
                }
            }

            lastHighlightIndex = highlightIndex;
        }

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        setOnTouchListener(touchListener);

        postInvalidate();
    }

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // A disabled view passes the touch on.
            if (!isEnabled()) { return false; }

            final float x = motionEvent.getX();
            final float y = motionEvent.getY();

            final int action = motionEvent.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    longPressPending = true;
                    touchPoint = null;

                    // A press highlights only after 150 ms; the runnable checks the flag because a
                    // release before then clears it.
                    Handler h = new Handler();
                    final long delay = 150;
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (longPressPending) {
                                startHighlightAnimation();

                                // Cleared before setTouchPoint, so the first highlight after the
                                // wait is reported as a move.
                                longPressPending = false;
                                setTouchPoint(new PointF((int) x, (int) y));
                            }
                        }
                    }, delay);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves before the timer fires are ignored.
                    if (!longPressPending) {
                        setTouchPoint(new PointF((int) x, (int) y));
                    }
                    break;
                default:
                    // up, cancel and every other action end the touch
                    if (!longPressPending) {
                        startHighlightAnimation();
                        setTouchPoint(new PointF((int) x, (int) y));
                        if (highlightCallback != null) {
                            highlightCallback.onHighlightReleased(ChartView.this);
                        }
                    }

                    // A release within 150 ms still highlights the tapped point; clearing the flag
                    // afterwards keeps the pending runnable from acting.
                    if (longPressPending) {
                        startHighlightAnimation();
                        setTouchPoint(new PointF((int) x, (int) y));
                        longPressPending = false;
                    }
                    break;
            }

            postInvalidate();
            // Returning true keeps MOVE and UP events coming after DOWN.
            return true;
        }

    };

    private void playClickAndHaptic() {
        if (clickSound != null) {
            // A sound still playing is rewound, so quick index changes each start a fresh click.
            if (clickSound.isPlaying()) {
                clickSound.pause();
                clickSound.seekTo(0);
            }
            clickSound.start();
        }

        performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    /**
     * Sets the highlight without touch handling or callbacks; null removes the line.
     */
    public void setHighlightIndex(Integer index) {
        highlightIndex = index;
        postInvalidate();
    }

    public void setShareChart(boolean shareChart) {
        // Takes effect at the next draw; when true, captions are not drawn.
        this.shareChart = shareChart;
    }
}
