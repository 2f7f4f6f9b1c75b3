/*
 * Shows the settings tab as a RecyclerView whose rows come from MainSettingsManager and whose
 * SettingsAdapter reports taps back to this fragment through OnSettingsChangeListener. Each
 * callback opens a screen, shows a sheet, or hands the work to SettingsActions. Callbacks that
 * change the user go through reload, which reads the stored LocalUser again and gives that one
 * object to both the host PremiumActivity and the adapter, so they stay in step. The two document
 * pickers are registered while the fragment is constructed, because the Activity Result API needs
 * its launchers in place before the fragment is created.
 */
package settingsui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.account.LocalUser;
import com.melvetor.stepsapp.account.LocalUserStore;
import com.melvetor.stepsapp.settings.ExportPickerFragment;
import com.melvetor.stepsapp.settings.MeasurementsFragment;
import com.melvetor.stepsapp.settings.SettingsAdapter;
import com.melvetor.stepsapp.settings.SettingsListManager;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;
import com.melvetor.stepsapp.goals.DailyGoalsActivity;
import com.melvetor.stepsapp.privacypolicy.PrivacyPolicyActivity;
import com.melvetor.stepsapp.settings.NotificationSettingsActivity;
import com.melvetor.stepsapp.settings.SupportFragment;
import com.melvetor.stepsapp.settings.TermsOfServiceActivity;
import com.melvetor.stepsapp.share.ShareActivity;
import com.melvetor.stepsapp.sync.google.fit.GoogleFitActivity;
import com.melvetor.stepsapp.upgrade.UpgradeActivity;

import app.review.InAppReview;
import app.util.UsageTracker;
import appstate.PremiumActivity;
import browser.BrowserLauncher;

/**
 * The settings tab: the settings list of SettingsAdapter, whose rows report their actions here.
 */
public class SettingsFragment extends Fragment implements OnSettingsChangeListener {

    /**
     * Set in onCreateView; reload uses it, so the change callbacks work only once the view has
     * been made.
     */
    private SettingsAdapter adapter;
    /**
     * Kept in a field so the sheet's own callbacks can dismiss it; every onExport replaces it with
     * a new sheet.
     */
    private ExportPickerFragment exportPicker;
    // The folder the export is saved in, and the file an import reads: both picked by the user.
    private final ActivityResultLauncher<Uri> exportFolder = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(), uri -> { if (uri != null) SettingsActions.saveExport(this, uri); });
    private final ActivityResultLauncher<String[]> importFile = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> { if (uri != null) SettingsActions.importFile(this, uri); });

    /**
     * Needs no arguments, so the fragment's state is only what onCreateView builds.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /** The rows of the settings tab, one per action the row holders route by icon. */
    static class MainSettingsManager extends SettingsListManager {

        /**
         * Hands over the context and user; buildSettings reads them back through the inherited
         * context and user fields and fills the inherited items list.
         */
        MainSettingsManager(Context context, LocalUser user) {
            super(context, user);
        }

        @Override
        protected void buildSettings() {
            // Clearing first means a second build starts over instead of adding a second copy of
            // every row.
            items.clear();
            // The arguments give the row id, an icon resource (0 for none) and a title, then a
            // number that plain rows from row() set to 0 and special rows set to their own value,
            // then the row's value.
            items.add(new SettingsItem(0, 0, null, 6, null, false, false));
            // The row with id 1 is left out for pro users, so the rows below it sit one place
            // higher for them.
            if (!user.isPro) {
                items.add(new SettingsItem(1, 0, null, 9, null, false, false));
            }
            items.add(new SettingsItem(2, 0, context.getString(R.string.setting_color), 2, null, false, false));
            // The units row is the one row that carries a value, user.metric, so it can show the
            // current unit system.
            items.add(new SettingsItem(3, R.drawable.ic_iconunits, context.getString(R.string.setting_units), 4, user.metric, false, true));
            items.add(new SettingsItem(17, R.drawable.ic_iconpausemain, context.getString(R.string.show_pause_button), 13, null, false, true));
            // Ids do not follow list order (17 comes before 4, and 18 before 13), so nothing can
            // count on an id being a row's position.
            row(4, R.drawable.ic_iconbodymeasurements, R.string.body_measurements);
            row(5, R.drawable.ic_iconnotifications, R.string.setting_notification);
            row(6, R.drawable.icon_google_fit, R.string.setting_google_fit);
            row(7, R.drawable.ic_iconmoredailygoals, R.string.setting_more_daily_goals);
            row(8, R.drawable.ic_export, R.string.setting_export);
            row(9, R.drawable.ic_import, R.string.setting_import);
            row(10, R.drawable.ic_iconshareandroid, R.string.setting_share);
            row(11, R.drawable.ic_iconrate, R.string.setting_rate);
            row(18, R.drawable.ic_iconblog, R.string.blog);
            row(13, R.drawable.ic_iconcontact, R.string.setting_contact);
            row(14, R.drawable.iconterms, R.string.setting_terms);
            row(15, R.drawable.iconprivacy, R.string.setting_privacy);
            items.add(new SettingsItem(16, 0, null, 10, null, false, false));
        }

        /**
         * Every plain row has an icon and a title, no value, and 0 in the fourth argument.
         */
        private void row(int id, int iconRes, int title) {
            items.add(new SettingsItem(id, iconRes, context.getString(title), 0, null, false, true));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of the layout is the RecyclerView itself, so the inflated view is cast and
        // returned as it is.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_settings, container, false);
        Context context = requireContext();
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this fragment as its listener; that is how every row tap arrives at the
        // callbacks below.
        adapter = new SettingsAdapter(new MainSettingsManager(context, LocalUserStore.get(context)), this, context, false);
        list.setAdapter(adapter);
        return list;
    }

    // The host saves its own user on every pause: it gets the stored one, changes included.
    private void reload() {
        // Reads the user from the store each time, so it includes whatever the row or callback
        // saved just before.
        LocalUser user = LocalUserStore.get(requireContext());
        ((PremiumActivity) requireActivity()).setLocalUser(user);
        adapter.setUser(user);
    }

    @Override
    public void onUnitsChanged(boolean metric) {
        // The row has saved the user already; the list shows it again.
        reload();
    }

    @Override
    public void onThemeSelected(int theme) {
        // Read, change and save come before the broadcast, so any listener that reads the store
        // sees the new theme.
        LocalUser user = LocalUserStore.get(requireContext());
        user.theme = theme;
        LocalUserStore.save(requireContext(), user);
        // The charts, progress and goal views listen for this and repaint in the new colour.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("theme-did-update"));
        reload();
    }

    @Override
    public void onSettingChanged() {
        reload();
    }

    @Override
    public void showPro(String source) {
        // Passes on the caller's source, while onPro always passes "Settings".
        UpgradeActivity.Companion.start(getContext(), source, "");
    }

    @Override
    public void onPro() {
        UpgradeActivity.Companion.start(getContext(), "Settings", "");
    }

    @Override
    public void onGoogleFit() {
        startActivity(GoogleFitActivity.Companion.createIntent(requireContext()));
    }

    @Override
    public void onBlog() {
        BrowserLauncher.Companion.openInApp(getContext(), null);
    }

    @Override
    public void onMoreDailyGoals() {
        startActivity(DailyGoalsActivity.createIntent(requireContext(), UsageTracker.ContentType.SETTINGS_SCREEN_FLOW));
    }

    @Override
    public void onTerms() {
        TermsOfServiceActivity.Launcher.start(getActivity());
    }

    @Override
    public void onPrivacy() {
        startActivity(PrivacyPolicyActivity.Companion.newIntent(requireContext()));
    }

    @Override
    public void onNotifications() {
        NotificationSettingsActivity.Companion.start(getContext(), UsageTracker.ContentType.SETTINGS_SCREEN_FLOW);
    }

    /** Contact: the feedback mail; a long press offers it in the support sheet. */
    @Override
    public void onContact(boolean longClick) {
        if (longClick) {
            // The support sheet gets the mail action as its callback, so it sends the same
            // feedback mail as a short press.
            SupportFragment.create(() -> SettingsActions.sendFeedback(this)).show(getChildFragmentManager(), "support");
        } else {
            SettingsActions.sendFeedback(this);
        }
    }

    @Override
    public void onBodyMeasurements() {
        // Replaces the view container that holds this fragment (getId()), so the measurements
        // screen takes its place. The back stack entry lets Back bring the settings list back.
        getParentFragmentManager().beginTransaction().replace(getId(), new MeasurementsFragment()).addToBackStack(null).commit();
    }

    @Override
    public void onImport() {
        importFile.launch(new String[]{"*/*"});
    }

    @Override
    public void onExport() {
        // The field is set before show, so each option's callback finds the sheet and dismisses it
        // before acting.
        exportPicker = ExportPickerFragment.newInstance(new ExportPickerFragment.OnExportPickerItemClick() {
            // A null starting location lets the folder picker open where it chooses; the picked
            // folder then reaches saveExport.
            @Override public void onSaveFileClicked() { exportPicker.dismissSheet(); exportFolder.launch(null); }
            // The flag picks the target: false offers the zip to any app, true limits the chooser
            // to mail apps.
            @Override public void onOpenWithClicked() { exportPicker.dismissSheet(); SettingsActions.sendExport(SettingsFragment.this, false); }
            @Override public void onSendEmailClicked() { exportPicker.dismissSheet(); SettingsActions.sendExport(SettingsFragment.this, true); }
        });
        exportPicker.show(getChildFragmentManager(), "export");
    }

    /** Share: the share screen with today's steps. */
    @Override
    public void onShare() {
        startActivity(ShareActivity.getStartIntent(requireActivity(), -1));
    }

    @Override
    public void onRate() {
        // Passes getActivity(), which is null if the fragment is no longer attached.
        InAppReview.requestReview(getActivity());
    }

    // No row in this list calls the ones below (the body measurements row has no long-press action): they do nothing.
    @Override public void onBodyMeasurementsLongClick() { }
    @Override public void onFollowFacebook() { }
    @Override public void onFollowTwitter() { }
    @Override public void onFollowInstagram() { }
    @Override public void onTip() { }
    @Override public void onHelp() { }
    @Override public void onWhatsNew() { }
}
