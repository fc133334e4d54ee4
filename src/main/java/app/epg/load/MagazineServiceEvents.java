package app.epg.load;

import android.content.Context;

import app.model2.BaseService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One column of the magazine view: a service and its events in start order.
 */
public class MagazineServiceEvents {
    public final Context context;
    public final String reference;
    public final String name;
    public final ArrayList<BaseService> events = new ArrayList<>();

    public MagazineServiceEvents(Context context, String reference, String name) {
        this.context = context;
        this.reference = reference;
        this.name = name;
    }

    /**
     * The events that start within the hour that begins at hour.
     */
    public final ArrayList<BaseService> getEvents(Calendar hour) {
        long from = hour.getTimeInMillis();
        long to = from + 3600000L;
        ArrayList<BaseService> result = new ArrayList<>();
        for (BaseService event : this.events) {
            if (event.startTime != null && event.startTime.getTime() >= from && event.startTime.getTime() < to) {
                result.add(event);
            }
        }
        return result;
    }
}
