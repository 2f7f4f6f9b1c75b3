// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/** A column name with an optional AS alias, optionally negated with NOT. */
public class NameAlias {
    private final String name;
    private final String alias;
    private final boolean negated;

    private NameAlias(Builder builder) {
        this.name = builder.name;
        this.alias = builder.alias;
        this.negated = builder.negated;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public Builder newBuilder() {
        Builder builder = new Builder(name).as(alias);
        builder.negated = negated;
        return builder;
    }

    public String getQuery() {
        return (negated ? "NOT " : "") + QueryBuilder.quoteIfNeeded(name)
                + (alias != null ? " AS " + QueryBuilder.quoteIfNeeded(alias) : "");
    }

    @Override
    public String toString() {
        return getQuery();
    }

    public static class Builder {
        private final String name;
        private String alias;
        private boolean negated;

        public Builder(String name) {
            this.name = name;
        }

        public Builder as(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder negated() {
            this.negated = !negated;
            return this;
        }

        public NameAlias build() {
            return new NameAlias(this);
        }
    }
}
