// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement on one table with its WHERE conditions, ORDER BY and LIMIT. The condition values are
 * bound as parameters.
 */
public class From<T> {
    private final String statement;
    private final Class<T> table;
    private final OperatorGroup where = OperatorGroup.clause();
    private final List<String> orderBy = new ArrayList<>();
    private Integer limit;

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public From<T> where(SQLOperator... conditions) {
        where.andAll(conditions);
        return this;
    }

    public From<T> and(SQLOperator condition) {
        where.and(condition);
        return this;
    }

    public From<T> orderBy(OrderBy order) {
        orderBy.add(order.getQuery());
        return this;
    }

    public From<T> orderBy(IProperty property, boolean ascending) {
        return orderBy(ascending ? OrderBy.of(property).ascending() : OrderBy.of(property).descending());
    }

    public From<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(table);
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    private String getQuery(String head, List<Object> args) {
        StringBuilder query = new StringBuilder(head).append(" FROM ").append(adapter().getTableName());
        if (!where.isEmpty()) {
            query.append(" WHERE ");
            where.appendConditionToQuery(query, args);
        }
        if (!orderBy.isEmpty()) query.append(" ORDER BY ").append(String.join(", ", orderBy));
        if (limit != null) {
            query.append(" LIMIT ?");
            args.add(limit);
        }
        return query.toString();
    }

    private Cursor query(String head, DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String sql = getQuery(head, args);
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(args.get(i));
        return database.rawQuery(sql, values);
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        ModelAdapter<T> adapter = adapter();
        try (FlowCursor cursor = new FlowCursor(query(statement, database()))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        limit(1);
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /** Whether any row matches the conditions, whatever the statement selects. */
    public boolean hasData(DatabaseWrapper database) {
        try (Cursor cursor = query("SELECT 1", database)) {
            return cursor.moveToFirst();
        }
    }

    /** The first column of the first row, such as a COUNT(*); 0 when there is no row. */
    public long longValue() {
        try (Cursor cursor = query(statement, database())) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /** Runs a statement that returns no rows, such as a DELETE. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        database().execSQL(getQuery(statement, args), args.toArray());
    }
}
