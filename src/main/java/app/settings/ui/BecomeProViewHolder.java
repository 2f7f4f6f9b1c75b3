/*
 * Settings-list row holding an upgrade button. A tap logs an engagement view event and then asks
 * the settings listener to show the pro screen, passing the banner-setting screen-flow name. The
 * button is wired once in the constructor, so onClick runs on each tap with no rebinding.
 */
package app.settings.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;

import app.util.UsageTracker;

import java.util.HashMap;
import java.util.Map;

public class BecomeProViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private OnSettingsChangeListener listener;
	
	public BecomeProViewHolder(View itemView, OnSettingsChangeListener listener) {
		super(itemView);
		this.listener = listener;
        bindButton(itemView);
	}

	private void bindButton(View itemView) {
		Button becomeProBtn = itemView.findViewById(R.id.becomeProBtn);
        becomeProBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UsageTracker.ContentType contentType = UsageTracker.ContentType.ACTIVATION;
        Map<String, String> extraItems = new HashMap<>();
        // The same label is both the logged item name and the extra value keyed by the content
        // type's title.
        extraItems.put(contentType.getTitle(), "ScreenFlowAd BannerSetting");
        UsageTracker.logViewItem("ScreenFlowAd BannerSetting", contentType, UsageTracker.Category.ENGAGEMENT, extraItems);
		
		listener.showPro(UsageTracker.EventNames.getScreenFlowAdName(UsageTracker.EventNames.ScreenFlowAd.BANNER_SETTING));
	}
}
