/*
 * Movie locations update with a fixed name, kind 5 and no behaviour of its own.
 */
package app.task;

public final class LocationsUpdateTask extends BackgroundTask {
    public LocationsUpdateTask() {
        super("Movie Locations Update", 5);
    }
}
