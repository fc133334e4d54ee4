package app.network;

/**
 * A route of a connection, as kept in the set of app.ui.DialogActionListener kind 14.
 */
public interface ConnectionRoute {
}
