// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql;

import java.util.regex.Pattern;

public final class QueryBuilder {
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private QueryBuilder() {
    }

    /** Puts backticks around a plain column or table name; quoted names and expressions stay as given. */
    public static String quoteIfNeeded(String name) {
        return name != null && NAME.matcher(name).matches() ? "`" + name + "`" : name;
    }
}
