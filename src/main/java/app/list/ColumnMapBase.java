package app.list;

/**
 * Column indexes of a cursor, looked up once per cursor by the list adapter and used for every row.
 */
public abstract class ColumnMapBase {
}
