/*
 * Fills every placed prime-time widget with one text block: the events running at 20:15 today on
 * the services of the first stored bouquet, one line per event, read from the EPG database. A tap
 * opens the main TV screen. onReceive hands the system's widget broadcasts to the base class. For
 * the refresh action it looks up the ids of this provider's widgets and runs the same onUpdate
 * path the system uses.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.widget.RemoteViews;

import app.epg.AppHelper;
import app.model2.Bouquet;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Calendar;
import java.util.List;

/**
 * Home-screen widget: the events of the first bouquet at prime time (20:15 today). Refreshed on
 * the system's widget updates and on REFRESH_WIDGETS, which AlarmManagerReceiver sends daily.
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_REFRESH = "de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base class dispatches the standard widget actions, which reach onUpdate with the ids
        // the system passes.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prime);
        views.setTextViewText(R.id.widget_prime_events, getPrimeTimeEvents(context));
        Intent open = new Intent(context, MainActivityTV.class);
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is set there;
        // older versions get 0.
        views.setOnClickPendingIntent(R.id.widget_prime, PendingIntent.getActivity(context, 0, open, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0));
        // One RemoteViews instance is applied to every id, so all widgets show the same text.
        for (int id : appWidgetIds) {
            manager.updateAppWidget(id, views);
        }
    }

    /** One line "service  start title" per event running at 20:15 today in the first bouquet. */
    public static String getPrimeTimeEvents(final Context context) {
        StringBuilder text = new StringBuilder();
        try {
            List bouquets = AppHelper.getInstanceFor(context).getBouquets();
            // With no stored bouquet the method returns an empty string and the widget shows no
            // events.
            if (bouquets.isEmpty()) {
                return text.toString();
            }
            Calendar prime = Calendar.getInstance();
            prime.set(Calendar.HOUR_OF_DAY, 20);
            prime.set(Calendar.MINUTE, 15);
            prime.set(Calendar.SECOND, 0);
            // Try-with-resources closes the cursor even when reading a row throws.
            try (Cursor cursor = AppHelper.getInstanceFor(context).database.getEventsAt(prime.getTime(), (Bouquet) bouquets.get(0))) {
                while (cursor.moveToNext()) {
                    String start = cursor.getString(cursor.getColumnIndexOrThrow("start"));
                    // In the storage format yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm, so
                    // a start ending in 20:00:00 shows as 20:00. A null start or one shorter than
                    // 16 characters leaves the time blank. A line then reads like "ServiceA  20:00
                    // News".
                    text.append(cursor.getString(cursor.getColumnIndexOrThrow("servicename"))).append("  ")
                            .append(start != null && start.length() >= 16 ? start.substring(11, 16) : "").append(' ')
                            .append(cursor.getString(cursor.getColumnIndexOrThrow("title"))).append('\n');
                }
            }
        } catch (Exception e) {
            // Any exception, database errors included, is logged, and the text built up to that
            // point is returned, so the widget may show a partial list.
            AppHelper.logException("Widget refresh", e);
        }
        return text.toString();
    }
}
