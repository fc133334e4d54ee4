package android.support.v4.media;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.epg.AppHelper;

/**
 * The app's own event dispatch (a code shrinker put it under this library package name): kind 1
 * hands the named event with its value to every listener registered on AppHelper.
 */
public final class EventDispatch implements Runnable {
    public final AppHelper owner;
    public final String name;
    public final Object value;
    public final int kind;

    public EventDispatch(final AppHelper owner, final String name, final Object value, final int kind) {
        this.owner = owner;
        this.name = name;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PropertyChangeEvent event = new PropertyChangeEvent(this.owner, this.name, null, this.value);
        for (Object listener : this.owner.listeners) {
            ((PropertyChangeListener) listener).propertyChange(event);
        }
    }
}
