/*
 * General settings row with an icon, a title, optional info text, a pro badge and an alert badge,
 * filled in by bind and dispatched by icon resource id. One constructor takes the settings
 * listener and adds long-click handling; the other takes the measurements listener. Each leaves
 * the other listener null. Row clicks are off until enableClick registers the holder, after which
 * onClick picks a callback from the iconResId stored by the last bind. applyIcon chooses between
 * tinting a bitmap and inflating a themed drawable.
 */
package app.settings.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.util.OnMeasurmentsChangeListener;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;

import app.prefs.PreferenceKeys;

public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final int color;
    private final ContextThemeWrapper theme;
    public View view;
    OnMeasurmentsChangeListener measurementsListener;
    OnSettingsChangeListener settingsListener;
    private ImageView icon;
	private ImageView iconBackground;
	private TextView title;
    private TextView info;
	private ImageView proBadge;
	private ImageView alertBadge;
	private ProgressBar progress;
    /**
     * Zero until bind runs; the click and long-click handlers match against it, so an unbound row
     * triggers no callback.
     */
    private int iconResId = 0;

	public SettingViewHolder(View itemView, OnSettingsChangeListener listener, int color, ContextThemeWrapper theme) {
		super(itemView);
		this.settingsListener = listener;
		bindViews(itemView);
		// Clears any click listener; clicks reach onClick only after enableClick.
		itemView.setOnClickListener(null);
		this.color = color;
		this.theme = theme;

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press acts only on the contact and body-measurements rows and consumes
                // the event; on any other row it returns false, so the event is not consumed.
                if (iconResId == R.drawable.ic_iconcontact) {
                    settingsListener.onContact(true);
                    return true;
                } else if (iconResId == R.drawable.ic_iconbodymeasurements) {
                    settingsListener.onBodyMeasurementsLongClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

	/**
	 * This form registers no long-click handler and leaves settingsListener null, so rows built
	 * with it must only use icons whose onClick case calls measurementsListener.
	 */
	public SettingViewHolder(View itemView, OnMeasurmentsChangeListener listener, int color, ContextThemeWrapper theme) {
		super(itemView);
		this.measurementsListener = listener;
		bindViews(itemView);
		itemView.setOnClickListener(null);
		this.color = color;
		this.theme = theme;
	}

	private void bindViews(View itemView) {
        this.view = itemView;
        icon = (ImageView) itemView.findViewById(R.id.setting_icon);
        iconBackground = (ImageView) itemView.findViewById(R.id.setting_icon_bg);
        title = (TextView) itemView.findViewById(R.id.setting_header);
        info = (TextView) itemView.findViewById(R.id.setting_info);
        proBadge = (ImageView) itemView.findViewById(R.id.settings_pro_badge);
        alertBadge = (ImageView) itemView.findViewById(R.id.alert_badge);
		// The null check allows layouts without alert_badge at construction; bind still requires
		// it.
		if (alertBadge != null) {
			alertBadge.setImageResource(R.drawable.ic_notificationbadge_1);
		}
		progress = (ProgressBar)itemView.findViewById(R.id.progress);
	}

	private void applyIcon() {
		 // The more-daily-goals icon is drawn in two layers: a background tinted with the row
		 // colour and an untinted themed foreground.
		 if (iconResId != R.drawable.ic_iconmoredailygoals) {
			 iconBackground.setVisibility(View.GONE);
			 TypedValue value = new TypedValue();
			 // Resolves the resource's value so its file path can be checked for a .png extension.
			 icon.getResources().getValue(iconResId, value, true);
			 // Bitmap icons are tinted; vector drawables are inflated with the theme.
			 if (value.toString().contains(".png")) {
				 icon.setColorFilter(color);
				 icon.setImageResource(iconResId);
			 } else {
				 Drawable drawable = ResourcesCompat.getDrawable(icon.getResources(), iconResId, theme.getTheme());
				 icon.setImageDrawable(drawable);

				 // Among vector icons, only the notifications icon is tinted.
				 if (iconResId == R.drawable.ic_iconnotifications) {
					 icon.setColorFilter(color);
				 } else {
					 icon.clearColorFilter();
				 }
			 }
		} else {
			Drawable bg = ResourcesCompat.getDrawable(icon.getResources(), R.drawable.ic_iconmoredailygoals_bg, theme.getTheme());
			iconBackground.setImageDrawable(bg);
			iconBackground.setColorFilter(color);
			iconBackground.setVisibility(View.VISIBLE);

			Drawable fg = ResourcesCompat.getDrawable(icon.getResources(), R.drawable.ic_iconmoredailygoals, theme.getTheme());
			icon.clearColorFilter();
			icon.setImageDrawable(fg);
		}
    }
	
    public void enableClick() {
        // Opt-in step that routes row clicks to onClick.
        view.setOnClickListener(this);
    }

	public void bind(int iconResId, String titleText, String infoText, boolean isPro, boolean applyIconColor) {
        this.iconResId = iconResId;
		// With applyIconColor false the resource is set plainly and any earlier tint is cleared.
		if (applyIconColor) {
            applyIcon();
        } else {
            icon.clearColorFilter();
            icon.setImageResource(iconResId);
        }

		// An empty or null title or info hides its view rather than showing blank text.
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
		// titleText must be non-null here. The alert badge shows only on the blog row, and only
		// while the blog is reported unvisited, with true passed as the second argument.
		if (titleText.equals(context.getString(R.string.blog))) {
			if (PreferenceKeys.togglePrefs().isBlogUnvisited(context, true)) {
				alertBadge.setVisibility(View.VISIBLE);
			} else {
				alertBadge.setVisibility(View.GONE);
			}
		} else {
			alertBadge.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(View view) {
        // Each icon id maps to one callback; an id with no case, including 0, does nothing. The
        // measurement icons call measurementsListener, and every other case calls
        // settingsListener.
        switch (iconResId) {
            case R.drawable.icon_google_fit:
                settingsListener.onGoogleFit();
                break;
            case R.drawable.ic_iconshareandroid:
                settingsListener.onShare();
                break;
            case R.drawable.ic_import:
                settingsListener.onImport();
                break;
            case R.drawable.ic_export:
                settingsListener.onExport();
                break;
            case R.drawable.ic_iconrate:
                settingsListener.onRate();
                break;
            case R.drawable.ic_iconfollowfacebook:
                settingsListener.onFollowFacebook();
                break;
            case R.drawable.ic_iconfollowtwitter:
                settingsListener.onFollowTwitter();
                break;
            case R.drawable.ic_iconfollowinstagram:
                settingsListener.onFollowInstagram();
                break;
            case R.drawable.ic_iconblog:
                settingsListener.onBlog();
                break;
            case R.drawable.ic_icontip:
                settingsListener.onTip();
                break;
            case R.drawable.ic_iconhelp:
                settingsListener.onHelp();
                break;
            case R.drawable.ic_iconwhatsnew:
                settingsListener.onWhatsNew();
                break;
            case R.drawable.ic_iconmoredailygoals:
                settingsListener.onMoreDailyGoals();
                break;
            case R.drawable.iconterms:
                settingsListener.onTerms();
                break;
            case R.drawable.iconprivacy:
                settingsListener.onPrivacy();
                break;
            case R.drawable.ic_iconnotifications:
                settingsListener.onNotifications();
                break;
            case R.drawable.ic_iconbodymeasurements:
                settingsListener.onBodyMeasurements();
                break;
            case R.drawable.ic_iconbodysize:
                measurementsListener.onDataReset();
                break;
            case R.drawable.ic_iconsteplength:
                measurementsListener.onDataCleared();
                break;
            case R.drawable.ic_iconweight:
                measurementsListener.onDataLoaded();
                break;
            case R.drawable.ic_iconage:
                measurementsListener.onMeasurementsRefreshed();
                break;
            case R.drawable.ic_icon_pro:
                settingsListener.onPro();
                break;
            case R.drawable.ic_iconcontact:
                // A tap passes false to onContact, while the long press passes true.
                settingsListener.onContact(false);
                break;
        }
    }
}
