/*
 * Runs one of three zap-or-stream choices when a dialog button is clicked, chosen by action, by
 * queueing tasks on the activity's TaskManager. Action 0 zaps to item and queues playback of its
 * stream one second later. Action 1 only starts the stream. Any other action also stores
 * check_always_zap as true, then does the same as 0.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;

import android.support.v4.media.e_2;

import app.model2.ServiceReference;
import app.task.StandbyZapTask;
import app.task.StreamPlayTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class ZapClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppHelper owner;
    public final Activity activity;
    public final String name;
    public final ServiceReference item;
    public final boolean useLive;
    public final boolean useDefault;

    public ZapClickListener(AppHelper owner, Activity activity, String name, ServiceReference item, boolean useLive, boolean useDefault, int action) {
        this.action = action;
        this.owner = owner;
        this.activity = activity;
        this.name = name;
        this.item = item;
        this.useLive = useLive;
        this.useDefault = useDefault;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean useDefault = this.useDefault;
        boolean useLive = this.useLive;
        ServiceReference item = this.item;
        int action = this.action;
        String name = this.name;
        Activity activity = this.activity;
        switch (action) {
            case 0:
                // The zap task name is Zap followed by name; the default branch queues an
                // identical zap task.
                TaskManager.getInstanceForActivity(activity).addTask(new StandbyZapTask("Zap" + name, 2, this.item, false, true));

                // Give the zap a moment before the stream starts: the stream is queued 1000 ms
                // later from the main looper, so the click does not hold the main thread.
                TaskManager.getInstanceForActivity(activity).addTaskDelayed(new StreamPlayTask("Stream " + name, item, useLive, useDefault), 1000);
                break;
            case 1:
                // With a null item nothing is queued here, while the other branches pass item on
                // unchecked.
                if(item != null) {
                    TaskManager.getInstanceForActivity(activity).addTask(new StreamPlayTask("Stream " + name, item, useLive, useDefault));
                }
                break;
            default:
                // The preference is written through the owner's activity, not the activity this
                // listener holds.
                ProfilePreferences.initInstance(owner.getActivity()).putBoolean("check_always_zap", true);
                TaskManager.getInstanceForActivity(activity).addTask(new StandbyZapTask("Zap" + name, 2, this.item, false, true));
                // This is the same zap-then-delayed-stream pair as action 0.
                TaskManager.getInstanceForActivity(activity).addTaskDelayed(new StreamPlayTask("Stream " + name, item, useLive, useDefault), 1000);
        }

    }

    /**
     * Builds the stream-only choice, action 1. The argument order differs from the other
     * constructor, with item before activity.
     */
    public ZapClickListener(AppHelper owner, ServiceReference item, Activity activity, String name, boolean useLive, boolean useDefault) {
        this.action = 1;
        this.owner = owner;
        this.item = item;
        this.activity = activity;
        this.name = name;
        this.useLive = useLive;
        this.useDefault = useDefault;
    }
}
