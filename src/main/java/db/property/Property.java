/*
 * Typed column reference for building DBFlow queries: it pairs a NameAlias with a table class and
 * turns comparisons into Operator conditions. Each comparison starts a new Operator from the
 * alias. alias and negate return new Property objects, so building queries from an instance does
 * not change it.
 */
package db.property;

import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.IOperator;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

public class Property<T> implements IProperty<Property<T>>, IConditional, IOperator<T> {
    /**
     * ALL wraps the * wildcard and ANY the ? placeholder; neither carries a table class.
     */
    public static final Property<String> ALL = new Property<>(null, NameAlias.builder("*").build());
    public static final Property<?> ANY = new Property<>(null, NameAlias.builder("?").build());
    protected NameAlias nameAlias;
    final Class<?> type;

    public Property(Class<?> table, NameAlias nameAlias2) {
        this.type = table;
        this.nameAlias = nameAlias2;
    }

    /**
     * With a null column name nameAlias stays null, so getNameAlias() returns null and every method that goes
     * through it needs a non-null name.
     */
    public Property(Class<?> table, String columnName) {
        this.type = table;
        if (columnName != null) {
            this.nameAlias = new NameAlias.Builder(columnName).build();
        }
    }

    public Property<T> alias(String name) {
        // Copies the current alias through its builder and adds the given as-name, keeping the
        // table class.
        return new Property<>(this.type, getNameAlias().newBuilder().as(name).build());
    }

    @Override
    public String getQuery() {
        return getNameAlias().getQuery();
    }

    public OrderBy orderBy() {
        // Ordering from here is always ascending.
        return OrderBy.of(this).ascending();
    }

    public Property<T> negate() {
        // Keeps the table class; negatedAlias builds the negated name from a copy of the current
        // alias.
        return new Property<>(this.type, negatedAlias());
    }

    public Operator<T> equalTo(T obj) {
        return comparison().equalTo(obj);
    }

    @Override
    public NameAlias getNameAlias() {
        return this.nameAlias;
    }

    /**
     * Every comparison method starts from a new Operator built from the current alias.
     */
    protected Operator<T> comparison() {
        return Operator.of(getNameAlias());
    }

    protected NameAlias negatedAlias() {
        return getNameAlias().newBuilder().negated().build();
    }

    /**
     * Returns a raw Operator, unlike the typed comparison methods.
     */
    public Operator and(IConditional conditional) {
        return comparison().and(conditional);
    }

    public Operator<T> notEqualTo(T obj) {
        return comparison().notEqualTo(obj);
    }

    public Operator<T> greaterThan(T obj) {
        return comparison().greaterThan(obj);
    }

    /**
     * Compares against another column or condition rather than a value.
     */
    public Operator<T> greaterThan(IConditional column) {
        return comparison().greaterThan(column);
    }

    public Operator<T> lessThan(T obj) {
        return comparison().lessThan(obj);
    }

    public Operator<T> greaterOrEqual(T obj) {
        return comparison().greaterOrEqual(obj);
    }

    public Operator<T> lessOrEqual(T obj) {
        return comparison().lessOrEqual(obj);
    }

    @Override
    public String toString() {
        return getNameAlias().toString();
    }
}
