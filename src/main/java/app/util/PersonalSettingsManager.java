/*
 * Rebuilds the list of personal settings rows from the user's profile each time buildSettings
 * runs. The list, context and user are inherited. An optional units row comes first, followed by
 * gender, body size, step length, weight and year of birth. On its first build with units shown,
 * it switches the user to imperial units when the default locale's country contains "US".
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.account.LocalUser;
import com.melvetor.stepsapp.settings.SettingsListManager;

import java.text.NumberFormat;
import java.util.Locale;

public class PersonalSettingsManager extends SettingsListManager {

    private boolean showUnits;
    /**
     * Ensures the country-based default for units is applied only on the first build of this
     * instance, so a later choice made by the user is not overwritten.
     */
    private boolean firstRun = true;

    public PersonalSettingsManager(Context mContext, LocalUser mUser, boolean showUnits) {
        super(mContext, mUser);
        this.showUnits = showUnits;
    }

    @Override
    protected void buildSettings() {
        // The list is cleared first, so repeated calls replace the rows instead of appending
        // duplicates.
        items.clear();
        Resources res = context.getResources();

        if (showUnits) {
            if (firstRun) {
                firstRun = false;
                // default to imperial units in the US
                String lang = Locale.getDefault().getCountry();
                if (lang.contains("US")) {
                    user.metric = false;
                }
            }
            items.add(new SettingsItem(11, R.drawable.ic_iconunits, res.getString(R.string.setting_units), 4, user.metric, false, true));
        }
        SettingsItem genderSI;
        // The icon follows the current gender value, so a rebuild after a change shows the
        // matching icon.
        items.add(genderSI = new SettingsItem(1, user.genderMale ? R.drawable.ic_iconsexmale : R.drawable.ic_iconsexfemale, res.getString(R.string.gender), 1, user.genderMale, false, true));
        items.add(new SettingsItem(3, R.drawable.ic_iconbodysize, res.getString(R.string.body_size), 0, user.getHeight(), false, true));
        items.add(new SettingsItem(5, R.drawable.ic_iconsteplength, res.getString(R.string.step_length), 0, user.getStepLength(res), false, true));
        items.add(new SettingsItem(7, R.drawable.ic_iconweight, res.getString(R.string.body_weight), 0, user.getWeight(), false, true));
        // locale-specific number without grouping
        NumberFormat nf = NumberFormat.getIntegerInstance();
        // Without grouping, a year such as 1234 is shown as "1234" rather than "1,234" in locales
        // that group digits.
        nf.setGroupingUsed(false);
        items.add(new SettingsItem(9, R.drawable.ic_iconage, res.getString(R.string.year_of_birth), 0, nf.format(user.yearOfBirth), false, true));
    }
}
