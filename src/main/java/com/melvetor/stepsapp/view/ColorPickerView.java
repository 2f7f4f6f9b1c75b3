package com.melvetor.stepsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvetor.stepsapp.account.LocalUserStore;

/**
 * Row of the six theme rings of the settings list. Keeps the chosen theme index and whether the
 * locked themes are unlocked; the rings themselves are its children in the layout.
 */
public class ColorPickerView extends LinearLayout {

    public interface OnThemeChangeListener {
        void onThemeChanged(int theme);
    }

    public int currentTheme;
    public boolean proUnlocked;
    public OnThemeChangeListener themeChangeListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setTheme(int theme) {
        currentTheme = theme;
    }

    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        themeChangeListener = listener;
    }

    /** Reads the pro unlock again from the stored user. */
    public void refresh() {
        proUnlocked = LocalUserStore.get(getContext()).isPro;
    }
}
