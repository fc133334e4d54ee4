package app.common;

/**
 * The target type of TimedUiTask kind 3.
 */
public interface PlaceholderTarget {
}
