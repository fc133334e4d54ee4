package common;

/**
 * Type-only marker; it declares no members.
 */
public interface Marker {
}
