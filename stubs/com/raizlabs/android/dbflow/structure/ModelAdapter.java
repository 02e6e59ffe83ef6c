// Stand-in for DBFlow's ModelAdapter: a table's SQL and bindings (given by the subclass), run on Android's SQLite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract Number getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract IProperty[] getAllColumnProperties();

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getCompiledStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract Property getProperty(String columnName);

    public abstract T newInstance();

    // Inserts when the row does not exist yet, else updates it
    public void save(T model) {
        if (exists(model, databaseDefinition.getWritableDatabase())) {
            update(model);
        } else {
            insert(model);
        }
    }

    public void insert(T model) {
        try (DatabaseStatement statement = compile(getInsertStatementQuery())) {
            bindToInsertStatement(statement, model, 0);
            // The id is set even when executeInsert gives -1 for a failed insert, whereas DBFlow
            // sets it only for an id above -1.
            updateAutoIncrement(model, statement.executeInsert());
        }
    }

    public void update(T model) {
        try (DatabaseStatement statement = compile(getUpdateStatementQuery())) {
            bindToUpdateStatement(statement, model);
            statement.executeUpdateDelete();
        }
    }

    private DatabaseStatement compile(String sql) {
        return new DatabaseStatement(databaseDefinition.getWritableDatabase().getDatabase().compileStatement(sql));
    }
}
