// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql;

/** SQLite column types. */
public enum SQLiteType {
    INTEGER
}
