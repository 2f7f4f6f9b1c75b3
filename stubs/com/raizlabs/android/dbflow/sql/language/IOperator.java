// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

/** A column that comparisons of values of type T are built from. */
public interface IOperator<T> {
}
