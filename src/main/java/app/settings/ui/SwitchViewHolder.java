/*
 * Settings row with an on/off switch that writes a stored setting chosen by the row's title. bind
 * tints the switch, fills in the icon and text, picks an action, reads that action's stored value
 * into the switch and attaches a checked-change listener. Tapping anywhere on the row flips the
 * switch, so row taps and switch taps both go through onSwitchChanged and applySwitchAction, then
 * notify the settings listener.
 */
package app.settings.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;

import analytics2.TrackingSwitch;
import app.prefs.PreferenceKeys;
import app.util.WakeLockManager;

public class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	/**
	 * Each action names which stored value bind reads and applySwitchAction writes.
	 */
	public enum SwitchAction {
		PAUSE, 
		SHOW_PAUSE_BUTTON, 
		WAKE_LOCK,
	}

	private final int accentColor;
    private final ContextThemeWrapper theme;
	private final OnSettingsChangeListener listener;
	private ImageView icon;
	private ImageView iconBackground;
	private TextView title;
	private TextView info;
	private ImageView proBadge;
	private Switch toggle;
    private int iconResId;
	/**
	 * Set on each bind; null means the switch changes no stored setting.
	 */
	private SwitchAction action;
    public SwitchViewHolder(View itemView, int accentColor, ContextThemeWrapper theme, OnSettingsChangeListener listener) {
		super(itemView);
		iconResId = 0;
		// Views are found before the final fields are assigned; the row click handler set there
		// only uses toggle.
		bindViews(itemView);

		this.accentColor = accentColor;
		this.theme = theme;
		this.listener = listener;
	}

	private void bindViews(View itemView) {
		icon = (ImageView) itemView.findViewById(R.id.setting_icon);
		iconBackground = (ImageView) itemView.findViewById(R.id.setting_icon_bg);
		title = (TextView) itemView.findViewById(R.id.setting_header);
		info = (TextView) itemView.findViewById(R.id.setting_info);
		proBadge = (ImageView) itemView.findViewById(R.id.settings_pro_badge);
		toggle = (Switch) itemView.findViewById(R.id.settings_switch);
		
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked fires the checked-change listener when the state changes, so this
				// reaches onSwitchChanged like a direct tap.
				if(toggle.isChecked() == true){
					toggle.setChecked(false);
				}
				else{
					toggle.setChecked(true);
				}

			}
		});
	}
	
	// Applies the new checked state of the switch.
	private void onSwitchChanged(final Context context, final boolean currentValue, CompoundButton buttonView, boolean isChecked) {
		applySwitchAction(context, action, isChecked);
		// The settings listener is notified on every change, even when action is null and nothing
		// was stored.
		listener.onSettingChanged();
	}
	
	private void applyIcon() {
        // Same as SettingViewHolder.applyIcon but without the two-layer case. A .png bitmap is
        // tinted with the accent colour; other drawables are inflated with the theme, and only the
        // notifications icon is tinted.
        iconBackground.setVisibility(View.GONE);
        TypedValue value = new TypedValue();
        icon.getResources().getValue(iconResId, value, true);
        if (value.toString().contains(".png")) {
            icon.setColorFilter(accentColor);
            icon.setImageResource(iconResId);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), iconResId, theme.getTheme());
            icon.setImageDrawable(drawable);

			if (iconResId == R.drawable.ic_iconnotifications) {
				icon.setColorFilter(accentColor);
			} else {
				icon.clearColorFilter();
			}
        }
    }
    
    /**
     * Writes the new value to the pause flag, the pause button setting or the wake lock,
     * according to the action.
     */
    private void applySwitchAction(Context context, SwitchAction action, boolean isChecked) {
		// A null action writes nothing.
		if (action != null) switch (action) {
		case PAUSE:
			TrackingSwitch.setPaused(context, isChecked);
			break;
		case SHOW_PAUSE_BUTTON:
			TrackingSwitch.setPauseButtonShown(context, isChecked);
			break;
		case WAKE_LOCK:
			WakeLockManager.setEnabled(context, isChecked);
			break;
		default:
			break;
		}
	}

	public void bind(int iconResId, String titleText, String infoText, boolean isPro, boolean applyIconColor) {
		this.iconResId = iconResId;
        toggle.setVisibility(View.VISIBLE);
		// States are matched in order and the first match wins: disabled gives the accent colour,
		// enabled and checked gives the accent, and enabled unchecked falls through to grey.
		final ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{} // default
                },
                new int[]{
                        accentColor,
                        accentColor,
						ContextCompat.getColor(itemView.getContext(), R.color.ST_grey)
				}
		);
		// The same colour list tints both the thumb and the track.
		toggle.getThumbDrawable().setTintList(colors);
		toggle.getTrackDrawable().setTintList(colors);

		if (applyIconColor) {
            applyIcon();
        } else {
            icon.clearColorFilter();
            icon.setImageResource(iconResId);
        }

		if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(infoText)) {
            info.setVisibility(View.GONE);
        } else {
            info.setText(infoText);
            info.setVisibility(View.VISIBLE);
        }

        Context context = title.getContext();
		proBadge.setVisibility(isPro ? View.VISIBLE : View.GONE);

		// Stays false when no action applies, so such rows show the switch off after bind.
		boolean init = false;
		// Only this title has an action; the switch of any other row keeps no setting.
		action = TextUtils.equals(titleText, context.getString(R.string.show_pause_button)) ? SwitchAction.SHOW_PAUSE_BUTTON : null;
		// Each stored value is read with false as its default.
		if (action != null) switch (action) {
			case PAUSE:
				init = PreferenceKeys.pauseFlagSource().isPaused(context, false);
				break;
			case SHOW_PAUSE_BUTTON:
				init = PreferenceKeys.pauseFlagSource().isPauseButtonShown(context, false);
				break;
			case WAKE_LOCK:
				init = PreferenceKeys.pauseFlagSource().isWakeLockEnabled(context, false);
				break;
			default:
				init = false;
		}
		final boolean currentValue = init;
		toggle.setChecked(currentValue);

		// Replaces the listener on every bind.
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onSwitchChanged(context, currentValue, buttonView, isChecked);
		});

    }
    
    @Override
    public void onClick(View v) {
    }


}
