package db.property;

import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.IOperator;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import query.Alias;
import query.Comparison;
import query.Ordering;

/**
 * Query column wrapper: keeps a table class and an Alias, and builds comparisons, orderings and
 * aliased or negated copies from that Alias.
 */
public class Property<T> implements IProperty<Property<T>>, IConditional, IOperator<T> {
    /**
     * ALL and ANY have no table class; their aliases are the bare "*" and "?" names.
     */
    public static final Property<String> ALL = new Property<>(null, Alias.builder("*").build());
    public static final Property<?> ANY = new Property<>(null, Alias.builder("?").build());
    protected Alias nameAlias;
    final Class<?> type;

    public Property(Class<?> table, Alias nameAlias2) {
        this.type = table;
        this.nameAlias = nameAlias2;
    }

    /**
     * With a null column name nameAlias stays null, so h() returns null and every method that goes
     * through it needs a non-null name.
     */
    public Property(Class<?> table, String columnName) {
        this.type = table;
        if (columnName != null) {
            this.nameAlias = new Alias.Builder(columnName).build();
        }
    }

    /**
     * Returns a new Property with the same table class; this instance keeps its own alias
     * reference.
     */
    public Property<T> alias(String name) {
        return new Property<>(this.type, h().newBuilder().as(name).build());
    }

    @Override
    public String c() {
        return h().c();
    }

    public Ordering orderBy() {
        return Ordering.of(this).ascending();
    }

    public Property<T> negate() {
        return new Property<>(this.type, negatedAlias());
    }

    public Comparison<T> equalTo(T obj) {
        return comparison().equalTo(obj);
    }

    @Override
    public Alias h() {
        return this.nameAlias;
    }

    /**
     * Every comparison method starts from a new Comparison built from the current alias.
     */
    protected Comparison<T> comparison() {
        return Comparison.of(h());
    }

    protected Alias negatedAlias() {
        return h().newBuilder().negated().build();
    }

    public Comparison and(IConditional conditional) {
        return comparison().and(conditional);
    }

    public Comparison<T> notEqualTo(T obj) {
        return comparison().notEqualTo(obj);
    }

    public Comparison<T> greaterThan(T obj) {
        return comparison().greaterThan(obj);
    }

    public Comparison<T> lessThan(T obj) {
        return comparison().lessThan(obj);
    }

    public Comparison<T> greaterOrEqual(T obj) {
        return comparison().greaterOrEqual(obj);
    }

    public Comparison<T> lessOrEqual(T obj) {
        return comparison().lessOrEqual(obj);
    }

    @Override
    public String toString() {
        return h().toString();
    }
}
