// Stand-in for DBFlow's From / Where / AsyncQuery chain: one SELECT, COUNT or DELETE with bound values, run on Android's SQLite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Where<T> {
    // async() statements run here, one at a time, in order
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "dbflow-async");
        thread.setDaemon(true);
        return thread;
    });

    private final String verb;
    private final Class<T> table;
    private final OperatorGroup condition = OperatorGroup.clause();
    private String orderBy = "";
    private boolean async;

    Where(String verb, Class<T> table) {
        this.verb = verb;
        this.table = table;
    }

    public Where<T> where(OperatorGroup condition) {
        this.condition.and(condition);
        return this;
    }

    public Where<T> or(OperatorGroup condition) {
        this.condition.or(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy = " ORDER BY " + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<T> async() {
        async = true;
        return this;
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = new FlowCursor(FlowManager.getWritableDatabase().getDatabase().rawQuery(sql(), args()))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    public T querySingle() {
        // All matching rows are read and the first is kept, whereas DBFlow adds LIMIT 1 to the
        // query.
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return DatabaseUtils.longForQuery(wrapper.getDatabase(), sql(), args()) > 0;
    }

    public void execute() {
        if (async) {
            ASYNC.execute(this::run);
        } else {
            run();
        }
    }

    private void run() {
        FlowManager.getWritableDatabase().getDatabase().execSQL(sql(), args());
    }

    private String sql() {
        return verb + " FROM " + FlowManager.getModelAdapter(table).getTableName()
                + (condition.query.isEmpty() ? "" : " WHERE " + condition.query) + orderBy;
    }

    private String[] args() {
        return condition.args.toArray(new String[0]);
    }
}
