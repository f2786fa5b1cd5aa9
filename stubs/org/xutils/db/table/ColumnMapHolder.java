/* Stand-in part of xUtils3's table model: the non-generic holder of a table's columns, by name. */
package org.xutils.db.table;

import java.util.LinkedHashMap;

public abstract class ColumnMapHolder {
    protected final LinkedHashMap<String, ColumnEntity> columnMap = new LinkedHashMap<>();

    public LinkedHashMap<String, ColumnEntity> getColumnMap() {
        return columnMap;
    }
}
