package com.melvetor.stepsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.model.Stat;
import com.melvetor.stepsapp.view.chart.CircularChartView;

/**
 * One statistic of GoalsView: its icon inside a goal ring, its formatted value, and below it the
 * trends row (trend_icon, trend_value) that StepsFragment fills and shows on the month tab.
 */
public class StatView extends RelativeLayout {

    private static final long FADE_DURATION = 150;

    private CircularChartView progressView;
    private ImageView iconView;
    private TextView valueView;

    public StatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_stat, this, true);
        progressView = view.findViewById(R.id.stat_progress);
        iconView = view.findViewById(R.id.stat_icon);
        valueView = view.findViewById(R.id.stat_value);
        progressView.setLineWidth(CircularChartView.LineWidth.normal);
    }

    /**
     * Shows the stat. Circle draws the goal ring with the progress (a fraction of the goal); None
     * keeps the ring's place empty; Center drops it, so icon and value move up. animateOut fades
     * the old value out, animateIn fades the new one in, animate fills the ring over time.
     */
    public void setStat(final Stat stat, GoalsView.StatStyle style, double progress,
                        final boolean animateIn, boolean animateOut, boolean animate) {
        if (style == GoalsView.StatStyle.Circle) {
            progressView.setVisibility(VISIBLE);
        } else {
            progressView.setVisibility(style == GoalsView.StatStyle.Center ? GONE : INVISIBLE);
        }
        progressView.setProgressAnimated(progress, animate);
        iconView.setImageResource(stat.getIconResource());

        if (animateOut) {
            valueView.animate().cancel();
            valueView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    showValue(stat, animateIn);
                }
            });
        } else {
            showValue(stat, animateIn);
        }
    }

    private void showValue(Stat stat, boolean animateIn) {
        valueView.setText(stat.getFormattedValue(getContext()).toText());
        valueView.animate().cancel();
        if (animateIn) {
            valueView.setAlpha(0f);
            valueView.animate().alpha(1f).setDuration(FADE_DURATION);
        } else {
            valueView.setAlpha(1f);
        }
    }

    /**
     * Empties the value and the ring.
     */
    public void clearStat() {
        valueView.animate().cancel();
        valueView.setText("");
        progressView.setProgressAnimated(0, false);
    }
}
