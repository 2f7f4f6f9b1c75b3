/*
 * Holds the rows of a settings list for an adapter. A subclass fills items in buildSettings, and
 * rebuild runs it and then tells every registered ItemsReadyListener. setUser swaps the user and
 * rebuilds. The adapter reads rows by position and turns each row type into a layout through
 * getLayoutId.
 */
package com.melvetor.stepsapp.settings;

import android.content.Context;
import android.widget.Button;

import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.account.LocalUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a settings list. Subclasses fill items in buildSettings; the adapter reads them by
 * position and maps each row type to its layout.
 */
public abstract class SettingsListManager {

    /**
     * Called after each rebuild, once the rows are in place.
     */
    public interface ItemsReadyListener {
        void onItemsReady();
    }

    /** One row: iconRes is read as titleResId, the title as key. */
    public static class SettingsItem {
        public final int id;
        public final int titleResId;
        public final String key;
        public final int type;
        public final Object value;
        public final boolean highlighted;
        public final boolean badgeFlag;

        public SettingsItem(int id, int iconRes, String title, int type, Object value, boolean highlighted, boolean badgeFlag) {
            this.id = id;
            this.titleResId = iconRes;
            this.key = title;
            this.type = type;
            this.value = value;
            this.highlighted = highlighted;
            this.badgeFlag = badgeFlag;
        }
    }

    /**
     * Filled by buildSettings; rebuild does not empty it itself.
     */
    protected final List<SettingsItem> items = new ArrayList<>();
    protected Context context;
    protected LocalUser user;
    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private final List<ItemsReadyListener> listeners = new ArrayList<>();

    public SettingsListManager(Context context, LocalUser user) {
        this.context = context;
        this.user = user;
    }

    protected abstract void buildSettings();

    public void addItemsReadyListener(ItemsReadyListener listener) {
        listeners.add(listener);
    }

    /**
     * Rows are built before any listener is told, so listeners read the new list.
     */
    public void rebuild() {
        buildSettings();
        for (ItemsReadyListener listener : listeners) {
            listener.onItemsReady();
        }
    }

    public void setUser(LocalUser user) {
        this.user = user;
        rebuild();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The position must be within 0 to getCount() - 1, or the list throws
     * IndexOutOfBoundsException.
     */
    public SettingsItem getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row's int id, widened to long.
        return items.get(position).id;
    }

    public int getItemType(int position) {
        return items.get(position).type;
    }

    /** The pro badge of the colour row shows for users without pro. */
    public boolean shouldShowBadge() {
        return !user.isPro;
    }

    public static int getLayoutId(int type) {
        // Types 1, 2, 4, 5, 6, 9, 10 and 12 have their own layouts; any other type, such as 3,
        // uses the plain settings_item row.
        switch (type) {
            case 1: return R.layout.settings_gender_item;
            case 2: return R.layout.settings_color_item;
            case 4: return R.layout.settings_units_item;
            case 5: return R.layout.settings_text_item;
            case 6: return R.layout.settings_header_item;
            case 9: return R.layout.settings_pro_item;
            case 10: return R.layout.settings_copyright_item;
            case 12: return R.layout.settings_color_choice_item;
            default: return R.layout.settings_item;
        }
    }

    public static void setSelected(Button button, boolean selected) {
        button.setSelected(selected);
    }

    /**
     * Same as setSelected.
     */
    public static void setButtonSelected(Button button, boolean selected) {
        setSelected(button, selected);
    }
}
