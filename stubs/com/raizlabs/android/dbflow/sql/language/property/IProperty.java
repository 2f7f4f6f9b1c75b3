// Stand-in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// replacement over Android's SQLite with only the members that this project calls.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** A column, or an expression over columns, that a query can select or sort by. */
public interface IProperty<P extends IProperty> {
    String getQuery();

    NameAlias getNameAlias();
}
