package app.model2;

/**
 * A row's view holder of a selectable list.
 */
public interface Selectable {
}
