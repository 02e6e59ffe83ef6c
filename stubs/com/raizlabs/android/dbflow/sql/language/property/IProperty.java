// Stand-in for DBFlow's IProperty: a table column (see Property).
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
