/*
 * Locations change marker with a fixed name, kind 5 and no behaviour of its own.
 */
package app.task;

public final class LocationsChangedTask extends BackgroundTask {
    public LocationsChangedTask() {
        super("Locations changed", 5);
    }
}
