// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

/** A value in a condition that is written as SQL text (such as another column), not bound as a parameter. */
public interface IConditional {
    String getQuery();
}
