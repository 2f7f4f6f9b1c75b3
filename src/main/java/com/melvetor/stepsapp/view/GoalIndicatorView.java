/*
 * Shows the daily-goal background image tinted with the current theme's accent colour and re-tints
 * it whenever the local broadcast "theme-did-update" arrives. The receiver is registered only
 * while the view is attached to a window and is unregistered on detach, so each attach is paired
 * with one detach.
 */
package com.melvetor.stepsapp.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvetor.stepsapp.R;

import app.util.ThemePalette;

public class GoalIndicatorView extends RelativeLayout {

    private ImageView goalImageView;

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTint();
        }
    };

    public GoalIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void findImageView(View view) {
        goalImageView = view.findViewById(R.id.goalTintImageView);
    }

    /**
     * SRC_ATOP paints the colour only over the drawable's opaque pixels, which keeps its shape; if
     * the resource lookup returns null, null is returned and the image is cleared.
     */
    private Drawable createTintedBackground(int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_iconmoredailygoals_bg);
        if (drawable != null) {
            drawable.setColorFilter(tintColor,
                    PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_goal_indicator, this, true);
        // updateTint dereferences goalImageView, so the lookup must come first.
        findImageView(view);
        updateTint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerThemeReceiver();
        // Catches up with a theme change sent while detached.
        updateTint();
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(themeReceiver);
        super.onDetachedFromWindow();
    }

    private void registerThemeReceiver(){
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(themeReceiver,
                        new IntentFilter("theme-did-update"));
    }

    private void updateTint(){
        goalImageView.setImageDrawable(createTintedBackground(ThemePalette.forTheme(getContext()).accentColor));
    }

}
