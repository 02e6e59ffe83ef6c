// Stand-in for DBFlow's Property: a table column and the conditions on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;

public class Property<T> implements IProperty {
    private final String column;

    public Property(Class<?> table, String columnName) {
        column = QueryBuilder.quoteIfNeeded(columnName);
    }

    // eq(null) matches NULL
    public OperatorGroup eq(T value) {
        return value == null ? new OperatorGroup(column + " IS NULL") : new OperatorGroup(column + "=?", String.valueOf(value));
    }

    @Override
    public String getQuery() {
        return column;
    }
}
