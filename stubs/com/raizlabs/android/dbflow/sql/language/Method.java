// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** An SQL function over a column (SUM, COUNT) for a select list, with an optional AS alias. */
public class Method implements IProperty<Method> {
    private final String function;
    private final IProperty property;
    private String alias;

    private Method(String function, IProperty property) {
        this.function = function;
        this.property = property;
    }

    /** The column itself, with no function. */
    public static Method of(IProperty property) {
        return new Method(null, property);
    }

    public static Method sum(IProperty property) {
        return new Method("SUM", property);
    }

    public static Method count() {
        return new Method("COUNT", null);
    }

    public Method as(String alias) {
        this.alias = alias;
        return this;
    }

    @Override
    public String getQuery() {
        String column = property == null ? "*" : property.getQuery();
        return (function == null ? column : function + "(" + column + ")")
                + (alias != null ? " AS " + QueryBuilder.quoteIfNeeded(alias) : "");
    }

    @Override
    public NameAlias getNameAlias() {
        return NameAlias.builder(getQuery()).build();
    }
}
