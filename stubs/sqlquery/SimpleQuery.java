// Stand-in for Room's SimpleSQLiteQuery: a query's SQL text.
package sqlquery;

public final class SimpleQuery {
    public final String sql;

    public SimpleQuery(String sql) {
        this.sql = sql;
    }
}
