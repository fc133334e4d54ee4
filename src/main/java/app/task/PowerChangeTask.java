/*
 * A power task built either with a power value or with a MAC and IP. If the task finished, execute
 * toasts which kind of command was sent. It then always posts POWER_TASK_FINISHED with the power
 * value, which is 0 for the MAC form.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

public final class PowerChangeTask extends BackgroundTask {
    public String ip;
    public String mac;
    public int power;

    public PowerChangeTask(final int power) {
        super("Change power", 2);
        this.power = 0;
        this.power = power;
    }

    public PowerChangeTask(final String mac, final String ip) {
        super("Change power", 2);
        this.power = 0;
        this.mac = mac;
        this.ip = ip;
    }

    @Override
    public final void execute(final Activity activity) {
        if (this.finished) {
            final String mac = this.mac;
            // A non-empty MAC selects the wake message. A null or empty MAC selects the power
            // command message.
            if (mac != null && mac.length() > 0) {
                BackgroundTask.showToast(activity, activity.getString(R.string.wol_send), -1);
            } else {
                BackgroundTask.showToast(activity, activity.getString(R.string.power_command_send), -1);
            }
        }
        // Posted even when the task did not finish.
        AppHelper.getInstanceFor(activity).runAsync(this.power, "POWER_TASK_FINISHED");
    }

    public final String getIp() {
        return this.ip;
    }

    public final String getMac() {
        return this.mac;
    }

    public final int getPower() {
        return this.power;
    }
}
