/*
 * Feeds a RecyclerView of settings rows from a SettingsListManager, which supplies the item count,
 * stable ids, view types, layouts and the SettingsItem behind each position. onCreateViewHolder
 * turns each numeric view type into a holder class and inflates its layout, and onBindViewHolder
 * fills that holder from the item at the position. The adapter registers for the manager's ready
 * callback and asks it to rebuild during construction. Refreshes and ready notifications are
 * posted to the UI thread through AppLovinSdkUtils before notifyDataSetChanged runs.
 */
package com.melvetor.stepsapp.settings;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdkUtils;
import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.account.LocalUser;
import com.melvetor.stepsapp.util.OnMeasurmentsChangeListener;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;

import app.util.ThemePalette;

import com.melvetor.stepsapp.account.LocalUserStore;

import app.settings.ui.ColorPickerViewHolder;
import app.settings.ui.EmptyViewHolder;
import app.settings.ui.GenderViewHolder;
import app.settings.ui.TextViewHolder;
import app.settings.ui.CopyrightViewHolder;
import app.settings.ui.BecomeProViewHolder;
import app.settings.ui.SettingViewHolder;
import app.settings.ui.SwitchViewHolder;
import app.settings.ui.UnitToggleHolder;
import app.settings.ui.BadgeUpdateHolder;
import app.settings.ui.ColorChoiceHolder;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsListManager.ItemsReadyListener {

    /**
     * Kept for holders that take a Context and for reading the stored user theme while binding.
     */
    private Context context;
    public SettingsListManager listManager;
    /**
     * Each constructor sets only one of the two listener fields, so the other stays null; holder
     * creation checks settingsListener for null to pick between them.
     */
    public OnSettingsChangeListener settingsListener;
    private OnMeasurmentsChangeListener measurementsListener;
    /**
     * Only ColorPickerViewHolder receives this flag.
     */
    private boolean highlighted;
    /**
     * Read in the constructor before createThemedContext runs, so it holds the accent colour as it
     * was before any replacement made there.
     */
    private final int themeColor;
    private final ContextThemeWrapper themeContext;

    public SettingsAdapter(SettingsListManager manager, OnSettingsChangeListener listener, Context context, boolean highlighted) {
        this.context = context;
        listManager = manager;
        // Registration comes before the rebuild request, so a ready notification the manager sends
        // for that rebuild can reach this adapter.
        listManager.addItemsReadyListener(this);
        // Must be set before the adapter is attached to a RecyclerView, because RecyclerView
        // rejects this change once observers are registered. Ids come from listManager.getItemId.
        setHasStableIds(true);
        settingsListener = listener;
        listManager.rebuild();
        themeColor = ThemePalette.forTheme(context).accentColor;
        themeContext = createThemedContext(context);
        this.highlighted = highlighted;
    }

    public SettingsAdapter(SettingsListManager manager, OnMeasurmentsChangeListener listener, Context context, boolean highlighted) {
        this.context = context;
        listManager = manager;
        listManager.addItemsReadyListener(this);
        setHasStableIds(true);
        measurementsListener = listener;
        listManager.rebuild();
        themeColor = ThemePalette.forTheme(context).accentColor;
        themeContext = createThemedContext(context);
        this.highlighted = highlighted;
    }

    /**
     * Picks a theme style by comparing the palette's accent colour with each ST_ colour resource,
     * falling back to DefaultTheme when none match. The checks run in sequence and each one reads
     * accentColor again. For example, an accent equal to ST_red yields RedTheme, ST_purple yields
     * PinkTheme and ST_pink yields RoseTheme.
     */
    private ContextThemeWrapper createThemedContext(Context ctx) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.DefaultTheme);

        // A blue accent keeps DefaultTheme, but accentColor on the palette returned by forTheme is
        // overwritten with ST_blue_icon_color. The later comparisons then see that new value.
        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_blue)) {
            ThemePalette.forTheme(ctx).accentColor = ctx.getResources().getColor(R.color.ST_blue_icon_color);
        }

        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_red)) {
            ctw = new ContextThemeWrapper(ctx, R.style.RedTheme);
        }

        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_orange)) {
            ctw = new ContextThemeWrapper(ctx, R.style.OrangeTheme);
        }

        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_green)) {
            ctw = new ContextThemeWrapper(ctx, R.style.GreenTheme);
        }

        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_purple)) {
            ctw = new ContextThemeWrapper(ctx, R.style.PinkTheme);
        }

        if (ThemePalette.forTheme(ctx).accentColor == ctx.getResources().getColor(R.color.ST_pink)) {
            ctw = new ContextThemeWrapper(ctx, R.style.RoseTheme);
        }

        return ctw;
    }

    /**
     * Rebuilds synchronously and then redraws every row. It is reached only through
     * refreshOnUiThread, so the notify call runs on the UI thread.
     */
    private void refreshItems() {
        listManager.rebuild();
        notifyDataSetChanged();
    }

    @Override
    public void onItemsReady() {
        // RecyclerView must be notified on the UI thread, so the redraw is posted there whichever
        // thread the manager calls from.
        AppLovinSdkUtils.runOnUiThread(this::notifyDataSetChanged);
    }

    public void refreshOnUiThread() {
        final SettingsAdapter adapter = this;
        AppLovinSdkUtils.runOnUiThread(() -> {
            adapter.refreshItems();
        });
    }

    public void setUser(LocalUser user) {
        // Only forwards the user. This method does not notify the adapter, so any redraw depends
        // on the manager's ready callback.
        listManager.setUser(user);
    }

    @Override
    public int getItemCount() {
        return listManager.getCount();
    }

    @Override
    public long getItemId(int position) {
        return listManager.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return listManager.getItemType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The first matching instanceof branch decides which bind runs. If one holder class
        // extends another, the order of these branches matters. Holders matching no branch keep
        // what they had when created.
        final SettingsListManager.SettingsItem item = listManager.getItem(position);

        if (holder instanceof GenderViewHolder) {
            GenderViewHolder genderViewHolder = (GenderViewHolder) holder;
            // A null value counts as male (true). A non-null value that is not a Boolean fails the
            // cast.
            boolean isMale = item.value == null ? true : (boolean) item.value;
            genderViewHolder.bind(item.titleResId, item.key, isMale);
        } else if (holder instanceof UnitToggleHolder) {
            UnitToggleHolder unitViewHolder = (UnitToggleHolder) holder;
            // Same rule as the gender row: null means metric, and any other value must be a
            // Boolean.
            boolean isMetric = item.value == null ? true : (boolean) item.value;
            unitViewHolder.bind(item.titleResId, item.key, isMetric);
        } else if (holder instanceof ColorPickerViewHolder) {
            ColorPickerViewHolder colorViewHolder = (ColorPickerViewHolder) holder;
            // The selected colour comes from the stored local user's theme, not from item.value.
            int colorIndex = LocalUserStore.get(context).theme;
            colorViewHolder.bind(item.key, colorIndex, listManager.shouldShowBadge());
        } else if (holder instanceof SettingViewHolder) {
            SettingViewHolder viewHolder = (SettingViewHolder) holder;
            boolean isHighlighted = item.highlighted;
            // Non-String values, such as Booleans, are passed as null.
            String value = item.value instanceof String ? (String) item.value : null;
            String key = item.key;
            // When the key is null the bind is skipped, and a recycled holder keeps the content
            // from its previous binding.
            if (key != null) {
                viewHolder.bind(item.titleResId, key, value, isHighlighted, item.badgeFlag);
            }
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            boolean isHighlighted = item.highlighted;
            String value = item.value instanceof String ? (String) item.value : null;
            String key = item.key;
            if (key != null) {
                viewHolder.bind(item.titleResId, key, value, isHighlighted, item.badgeFlag);
            }
        } else if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.setText(item.key);
        } else if (holder instanceof BadgeUpdateHolder) {
            BadgeUpdateHolder badgeUpdateHolder = (BadgeUpdateHolder) holder;
            badgeUpdateHolder.bind(item.key);
        } else if (holder instanceof ColorChoiceHolder) {
            ColorChoiceHolder colorHolder = (ColorChoiceHolder) holder;
            colorHolder.bind(item.titleResId, item.key);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Layouts are inflated with the parent so they get its layout params. attachToRoot is
        // false because RecyclerView attaches the view itself.
        int layoutId = SettingsListManager.getLayoutId(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // View type numbers come from listManager.getItemType. Any number without a case here,
        // such as 3, 7 or 8, gets a plain EmptyViewHolder with no binding.
        switch (viewType) {
            case 0:
                SettingViewHolder settingHolder;
                // The settings_switch view is hidden for type 0 and shown for type 13. Visibility
                // is set only here at creation, which works because holders are recycled only
                // within their own view type.
                view.findViewById(R.id.settings_switch).setVisibility(View.GONE);
                if (settingsListener == null) {
                    settingHolder = new SettingViewHolder(view, measurementsListener, themeColor, themeContext);
                    viewHolder = settingHolder;
                } else {
                    settingHolder = new SettingViewHolder(view, settingsListener, themeColor, themeContext);
                    viewHolder = settingHolder;
                }
                // Called on the holder whichever listener it was built with.
                settingHolder.enableClick();
                break;
            case 1:
                // Always receives measurementsListener, which is null when the adapter came from
                // the OnSettingsChangeListener constructor.
                viewHolder = new GenderViewHolder(view, measurementsListener, themeColor, themeContext);
                break;
            case 2:
                // ColorPickerViewHolder receives the raw context and the highlighted flag instead
                // of the theme colour and themed context.
                viewHolder = new ColorPickerViewHolder(view, settingsListener, context, highlighted);
                break;
            case 12:
                viewHolder = new ColorChoiceHolder(view, themeColor, themeContext);
                break;
            case 13:
                view.findViewById(R.id.settings_switch).setVisibility(View.VISIBLE);
                viewHolder = new SwitchViewHolder(view, themeColor, themeContext, settingsListener);
                break;
            case 5:
                viewHolder = new TextViewHolder(view);
                break;
            case 6:
                // The header text is fixed at creation, because EmptyViewHolder matches no branch
                // in onBindViewHolder.
                TextView settingsTitle = view.findViewById(R.id.header_title);
                settingsTitle.setText(R.string.settings);
                TextView settingsSubtext = view.findViewById(R.id.header_subtext);
                settingsSubtext.setText(R.string.settings_subtitle);
                viewHolder = new EmptyViewHolder(view);
                break;
            case 4:
                if (settingsListener == null) {
                    // Uses the same listener choice as type 0: settingsListener when set,
                    // otherwise measurementsListener.
                    viewHolder = new UnitToggleHolder(view, measurementsListener, themeColor, themeContext);
                } else {
                    viewHolder = new UnitToggleHolder(view, settingsListener, themeColor, themeContext);
                }
                break;
            case 11:
                viewHolder = new BadgeUpdateHolder(view);
                break;
            case 10:
                viewHolder = new CopyrightViewHolder(view, context);
                break;
            case 9:
                // Receives settingsListener, which is null when the adapter came from the
                // measurements constructor.
                viewHolder = new BecomeProViewHolder(view, settingsListener);
                break;
            default:
                viewHolder = new EmptyViewHolder(view);
                break;
        }
        return viewHolder;
    }

}
