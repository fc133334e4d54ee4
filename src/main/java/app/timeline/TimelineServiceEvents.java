package app.timeline;

import android.content.Context;

import app.model2.BaseService;
import app.model2.ServiceReference;

import java.util.ArrayList;
import java.util.Date;

/**
 * One row of the timeline: a service and its events in start order.
 */
public class TimelineServiceEvents {
    public final Context context;
    public final String reference;
    public final String name;
    public final ArrayList<BaseService> events = new ArrayList<>();

    public TimelineServiceEvents(Context context, String reference, String name) {
        this.context = context;
        this.reference = reference;
        this.name = name;
    }

    public final ServiceReference getService() {
        ServiceReference service = new ServiceReference();
        service.setServiceName(this.name);
        service.setReference(this.reference);
        return service;
    }

    /**
     * The event on air at time, with the events shifted by offset ms as they are drawn; null when
     * there is none.
     */
    public final BaseService findEvent(long offset, Date time) {
        for (BaseService event : this.events) {
            if (event.startTime != null && event.endTime != null && event.startTime.getTime() + offset <= time.getTime()
                    && event.endTime.getTime() + offset > time.getTime()) {
                return event;
            }
        }
        return null;
    }
}
