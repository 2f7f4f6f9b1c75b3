// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition: appends its SQL to the query and its values, in order, to the parameters. */
public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
