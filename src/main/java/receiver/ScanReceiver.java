package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Broadcast receiver of several owners; kind selects the owner and its broadcasts. Kind 3: the
 * "media_control" broadcasts of the picture-in-picture actions (extra control_type as built by
 * TVVideoActivity.buildControlIntent), registered by BasePlayerActivity while in PiP.
 */
public final class ScanReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public ScanReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind == 3 && intent != null && "media_control".equals(intent.getAction())) {
            TVVideoActivity activity = (TVVideoActivity) owner;
            switch (intent.getIntExtra("control_type", 0)) {
                case 1:
                    activity.playPause();
                    break;
                case 2:
                    activity.zapBackward();
                    break;
                case 3:
                    activity.zapForward();
                    break;
                case 4:
                    activity.seekRelative(-activity.getJumpSeconds(0));
                    break;
                case 5:
                    activity.seekRelative(activity.getJumpSeconds(0));
                    break;
                default:
                    break;
            }
        }
    }
}
