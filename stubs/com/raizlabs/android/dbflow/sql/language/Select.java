// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

/** The head of a statement (SELECT with its columns, or DELETE) before its table is given. */
public class Select {
    private final String statement;

    Select(String statement) {
        this.statement = statement;
    }

    /** Drops repeated result rows. */
    public Select distinct() {
        return new Select(statement.replaceFirst("^SELECT ", "SELECT DISTINCT "));
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(statement, table);
    }
}
