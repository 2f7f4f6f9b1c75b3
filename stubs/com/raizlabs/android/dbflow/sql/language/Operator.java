// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A comparison of a column with a value, which is bound as a parameter, or with another column. */
public class Operator<T> implements SQLOperator {
    private final NameAlias nameAlias;
    private String operation;
    private Object value;

    private Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public static <T> Operator<T> of(NameAlias nameAlias) {
        return new Operator<>(nameAlias);
    }

    private Operator<T> operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    public Operator<T> equalTo(T value) {
        return operation("=", value);
    }

    public Operator<T> notEqualTo(T value) {
        return operation("!=", value);
    }

    public Operator<T> greaterThan(T value) {
        return operation(">", value);
    }

    public Operator<T> greaterThan(IConditional conditional) {
        return operation(">", conditional);
    }

    public Operator<T> lessThan(T value) {
        return operation("<", value);
    }

    public Operator<T> greaterOrEqual(T value) {
        return operation(">=", value);
    }

    public Operator<T> lessOrEqual(T value) {
        return operation("<=", value);
    }

    public Operator<T> and(IConditional conditional) {
        return operation("AND", conditional);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(nameAlias.getQuery()).append(' ').append(operation).append(' ');
        if (value instanceof IConditional) {
            query.append(((IConditional) value).getQuery());
        } else {
            query.append('?');
            args.add(value);
        }
    }
}
