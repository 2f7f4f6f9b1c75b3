/*
 * Settings-list row for choosing one of six colour themes, indexed 0 to 5 from red through pink.
 * bindViews finds the picker, the six ring buttons and the six check-mark images, applies the
 * stored theme and dims the pro-only rings. Ring taps go through selectTheme, which either applies
 * the theme and notifies listeners or, when locked, logs and requests the pro screen. The holder
 * registers itself as the picker's theme listener and forwards changes to the settings listener.
 * showSelectedTheme shows the check mark for the chosen theme and schedules chart and notification
 * refreshes.
 */
package app.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;
import com.melvetor.stepsapp.view.ColorPickerView;

import app.util.UsageTracker;

import java.util.HashMap;
import java.util.Map;

import app.widget.ChartDataSource;
import notification.PedometerNotifications;
import com.melvetor.stepsapp.account.LocalUserStore;

public class ColorPickerViewHolder extends RecyclerView.ViewHolder implements ColorPickerView.OnThemeChangeListener {
    private Context context;
	private boolean isPro;
	private ImageView proBadge;
	private TextView header;
	private ColorPickerView colorPicker;
	/**
	 * Check-mark images, one per theme index; showSelectedTheme shows at most one of them.
	 */
	private ImageView redSelected, orangeSelected, greenSelected, blueSelected, purpleSelected, pinkSelected;
	private OnSettingsChangeListener listener;
	
	public ColorPickerViewHolder(View itemView, OnSettingsChangeListener listener, Context context, boolean isPro) {
		super(itemView);
        this.listener = listener;
		// The pro flag used for dimming the rings is read from LocalUserStore at construction.
		this.isPro = LocalUserStore.get(context).isPro;
        this.context = context;
        bindViews(itemView);

	}
	
	private void bindViews(View itemView){
		header = (TextView) itemView.findViewById(R.id.setting_header);
	    colorPicker = (ColorPickerView) itemView.findViewById(R.id.settings_colorpicker);
        // Applies the stored theme to the picker before its currentTheme is read below for the
        // check marks.
        applyTheme(LocalUserStore.get(context).theme);
        final View redRing = itemView.findViewById(R.id.btnCRed);
        final View orangeRing = itemView.findViewById(R.id.btnCOrange);
        final View greenRing = itemView.findViewById(R.id.btnCGreen);
        final View blueRing = itemView.findViewById(R.id.btnCBlue);
        final View purpleRing = itemView.findViewById(R.id.btnCPurple);
        final View pinkRing = itemView.findViewById(R.id.btnCPink);
        redSelected = (ImageView) itemView.findViewById(R.id.btnCRedSelected);
        orangeSelected = (ImageView) itemView.findViewById(R.id.btnCOrangeSelected);
        greenSelected = (ImageView) itemView.findViewById(R.id.btnCGreenSelected);
        blueSelected = (ImageView) itemView.findViewById(R.id.btnCBlueSelected);
        purpleSelected = (ImageView) itemView.findViewById(R.id.btnCPurpleSelected);
        pinkSelected = (ImageView) itemView.findViewById(R.id.btnCPinkSelected);

        // Must run after all six check-mark images are found, since showSelectedTheme touches each
        // of them.
        showSelectedTheme(colorPicker.currentTheme);

        // Only the red, orange, purple and pink rings (themes 0, 1, 4, 5) are dimmed to 30%
        // opacity; green and blue stay fully opaque, matching the free range in selectTheme.
        if (!isPro){
        	redRing.setAlpha(0.3f);
        	orangeRing.setAlpha(0.3f);
        	purpleRing.setAlpha(0.3f);
        	pinkRing.setAlpha(0.3f);
        }
        else{
        	redRing.setAlpha(1f);
        	orangeRing.setAlpha(1f);
        	purpleRing.setAlpha(1f);
        	pinkRing.setAlpha(1f);
        }

        redRing.setOnClickListener(view -> selectRed(this, view));
        orangeRing.setOnClickListener(view -> selectOrange(this, view));
        greenRing.setOnClickListener(view -> selectGreen(this, view));
        blueRing.setOnClickListener(view -> selectBlue(this, view));
        purpleRing.setOnClickListener(view -> selectPurple(this, view));
        pinkRing.setOnClickListener(view -> selectPink(this, view));
        proBadge = itemView.findViewById(R.id.setting_color_pro);

        colorPicker.setOnThemeChangeListener(this);
        proBadge.setOnClickListener(view -> onProClicked(view));
	}

    // Themes 2 and 3 are free; the others need the pro unlock.
    private void selectTheme(int theme, ColorPickerView.OnThemeChangeListener listener) {
        // The gate reads the picker's proUnlocked flag: theme 4 with proUnlocked false goes to the
        // logging branch, while theme 2 passes either way.
        if (colorPicker.proUnlocked || (theme >= 2 && theme <= 3)) {
            colorPicker.setTheme(theme);
            colorPicker.setOnThemeChangeListener(listener);
            // The picker's listener field is read back after registration; only when it is
            // non-null is the listener notified and the check marks redrawn.
            ColorPickerView.OnThemeChangeListener onThemeChangeListener = colorPicker.themeChangeListener;
            if (onThemeChangeListener != null) {
                onThemeChangeListener.onThemeChanged(theme);
                showSelectedTheme(theme);
                return;
            }
            return;
        }
        // Locked theme: logs a colour-setting view event, then asks the settings listener to show
        // the pro screen.
        UsageTracker.ContentType contentType = UsageTracker.ContentType.ACTIVATION;
        Map<String, String> extraItems = new HashMap<>();
        extraItems.put(contentType.getTitle(), "ScreenFlowAd ColorSetting");
        UsageTracker.logViewItem("ScreenFlowAd ColorSetting", contentType, UsageTracker.Category.ENGAGEMENT, extraItems);
        this.listener.showPro(UsageTracker.EventNames.getScreenFlowAdName(UsageTracker.EventNames.ScreenFlowAd.COLOR_SETTING));
    }


    /**
     * Ring handlers map to fixed theme indexes: red 0, orange 1, green 2, blue 3, purple 4, pink
     * 5.
     */
    private void selectRed(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(0, listener);
    }

    private void selectOrange(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(1, listener);
    }

    private void selectGreen(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(2, listener);
    }

    private void selectBlue(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(3, listener);
    }

    private  void selectPurple(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(4, listener);
    }

    private void selectPink(ColorPickerView.OnThemeChangeListener listener, View v) {
        selectTheme(5, listener);
    }

    private void onProClicked(View view) {
        // Unlike a locked ring tap, a badge tap requests the pro screen without logging an event.
        this.listener.showPro(UsageTracker.EventNames.getScreenFlowAdName(UsageTracker.EventNames.ScreenFlowAd.COLOR_SETTING));

    }

    private void showSelectedTheme(int theme) {
        // 8 is View.GONE and 0 is View.VISIBLE. All six marks are hidden first, then the one
        // matching theme is shown; a value outside 0 to 5 leaves all of them hidden.
        this.redSelected.setVisibility(8);
        this.orangeSelected.setVisibility(8);
        this.greenSelected.setVisibility(8);
        this.blueSelected.setVisibility(8);
        this.purpleSelected.setVisibility(8);
        this.pinkSelected.setVisibility(8);
        if (theme != 0) {
            if (theme != 1) {
                if (theme != 2) {
                    if (theme != 3) {
                        if (theme != 4) {
                            if (theme == 5) {
                                this.pinkSelected.setVisibility(0);
                            }
                        } else {
                            this.purpleSelected.setVisibility(0);
                        }
                    } else {
                        this.blueSelected.setVisibility(0);
                    }
                } else {
                    this.greenSelected.setVisibility(0);
                }
            } else {
                this.orangeSelected.setVisibility(0);
            }
        } else {
            this.redSelected.setVisibility(0);
        }
        // These refreshes are scheduled on every call, including the one made from bindViews at
        // construction.
        ChartDataSource.INSTANCE.scheduleRefresh();
        PedometerNotifications.INSTANCE.scheduleRefresh();
    }

	public void bind(String title, int theme, boolean isPro){
		header.setText(title);
		// The badge shows only when the isPro argument is false.
		proBadge.setVisibility(isPro ? View.GONE : View.VISIBLE);
		// The picker is refreshed before the theme is set; check marks are not redrawn here.
		colorPicker.refresh();
        colorPicker.setTheme(theme);
	}
	
	public void applyTheme(int theme){
		colorPicker.setTheme(theme);
	}

	@Override
	public void onThemeChanged(int theme) {
		listener.onThemeSelected(theme);
	}
	
}
