// Stand-in for DBFlow's FlowManager: holds the app's database and finds a table's ModelAdapter.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FlowManager {
    private static DatabaseDefinition database;

    public static synchronized void init(Context context, DatabaseDefinition definition) {
        if (database != null) {
            database.close();
        }
        definition.open(context);
        database = definition;
    }

    public static DatabaseWrapper getWritableDatabase() {
        return database.getWritableDatabase();
    }

    /**
     * A table with no registered adapter gives null in this stub, unlike DBFlow, which throws
     * InvalidDBConfiguration.
     */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return database.getModelAdapter(table);
    }
}
