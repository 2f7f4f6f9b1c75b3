/*
 * Settings row with female and male buttons, built on the measurements-listener form of
 * SettingViewHolder. bind marks the selected button and caches the bound value in male. A tap
 * reports a change to the measurements listener only when it differs from that cached value.
 */
package app.settings.ui;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.settings.SettingsListManager;
import com.melvetor.stepsapp.util.OnMeasurmentsChangeListener;

public class GenderViewHolder extends SettingViewHolder {

	private boolean male;
	private Button femaleButton;
	private Button maleButton;

	public GenderViewHolder(View itemView, OnMeasurmentsChangeListener measurementsListener, int accentColor, ContextThemeWrapper theme) {
		super(itemView, measurementsListener, accentColor, theme);
        bindButtons(itemView);
	}

    private void bindButtons(View itemView) {
        femaleButton = itemView.findViewById(R.id.settings_btn_female);
        maleButton = itemView.findViewById(R.id.settings_btn_male);
        femaleButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
    }

	private void onGenderChanged(boolean male) {
        if (this.male != male) {
            measurementsListener.onGenderChanged(male);
        }
	}

	public void bind(int iconResId, String title, boolean male) {
		// No info text, no pro badge, and the icon is coloured.
		super.bind(iconResId, title, null, false, true);
		SettingsListManager.setButtonSelected(femaleButton, !male);
        SettingsListManager.setButtonSelected(maleButton, male);
        this.male = male;
	}

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Any click whose view id is not the male button counts as female.
        onGenderChanged(i == R.id.settings_btn_male);
    }
}
