// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/** Keeps the application context and the registered databases, by database class and by table. */
public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, DatabaseDefinition> tables = new HashMap<>();

    private FlowManager() {
    }

    /** Registers the given databases; a database registered again replaces (and closes) the old one. */
    public static synchronized void init(Context ctx, DatabaseDefinition... definitions) {
        context = ctx.getApplicationContext();
        for (DatabaseDefinition definition : definitions) {
            DatabaseDefinition old = databases.put(definition.getClass(), definition);
            if (old != null) old.close();
            for (Class<?> table : definition.getTables()) tables.put(table, definition);
        }
    }

    static Context getContext() {
        if (context == null) throw new IllegalStateException("FlowManager.init was not called");
        return context;
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = databases.get(databaseClass);
        if (definition == null) throw new IllegalStateException(databaseClass.getName() + " is not registered");
        return definition;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = tables.get(table);
        if (definition == null) {
            throw new IllegalStateException(table.getName() + " is not registered with a Database");
        }
        return definition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapter(table);
    }
}
