// Stand-in for DBFlow's SQLite: starts a SELECT, SELECT COUNT(*) or DELETE query.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    private final String verb;

    private SQLite(String verb) {
        this.verb = verb;
    }

    public static SQLite select() {
        return new SQLite("SELECT *");
    }

    public static SQLite selectCountOf() {
        return new SQLite("SELECT COUNT(*)");
    }

    public static SQLite delete() {
        return new SQLite("DELETE");
    }

    public <T> Where<T> from(Class<T> table) {
        return new Where<>(verb, table);
    }
}
