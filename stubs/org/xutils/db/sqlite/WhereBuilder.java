/* Stand-in for xUtils3's WhereBuilder: a WHERE clause whose values are bound as parameters. */
package org.xutils.db.sqlite;

import org.xutils.db.table.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append(sql.length() == 0 ? null : "AND", columnName, op, value);
    }

    public WhereBuilder and(WhereBuilder where) {
        if (where.getWhereItemSize() == 0) return this;
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        return this;
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (conj != null) sql.append(' ').append(conj).append(' ');
        sql.append('"').append(columnName).append('"');
        if ("!=".equals(op)) op = "<>";
        else if ("==".equals(op)) op = "=";
        if (value == null) {
            sql.append("<>".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(ColumnEntity.toDbValue(value));
        }
        return this;
    }

    /**
     * Only 0 or 1 here; xUtils3 returns the number of conditions appended.
     */
    public int getWhereItemSize() {
        return sql.length() == 0 ? 0 : 1;
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
