// Stand-in for DBFlow's OperatorGroup (and Operator): conditions joined by AND / OR, with their bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OperatorGroup {
    String query;
    /**
     * Values stay bound arguments for ? here, while DBFlow writes them escaped into the query
     * text.
     */
    final List<String> args = new ArrayList<>();

    public OperatorGroup(String query, String... args) {
        this.query = query;
        this.args.addAll(Arrays.asList(args));
    }

    public static OperatorGroup clause() {
        return new OperatorGroup("");
    }

    public OperatorGroup and(OperatorGroup condition) {
        return join(" AND ", condition);
    }

    public OperatorGroup or(OperatorGroup condition) {
        return join(" OR ", condition);
    }

    private OperatorGroup join(String operator, OperatorGroup condition) {
        query = (query.isEmpty() ? "" : query + operator) + "(" + condition.query + ")";
        args.addAll(condition.args);
        return this;
    }
}
