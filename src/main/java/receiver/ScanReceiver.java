package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvInputManager;
import android.support.v4.media.j_2;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.rich.RichTvInputService;
import tvinput.BaseSession;

/**
 * Broadcast receiver of several owners; kind selects the owner and its broadcasts. Kind 1: the
 * parental-control changes of the TV input (RichTvInputService). Kind 2: the sync status of the
 * live-channel setup (SetupFragmentBase). Kind 3: the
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
        if (kind == 1) {
            // Parental controls of the TV input changed: sessions unblock when they are off.
            TvInputManager manager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
            for (Object session : RichTvInputService.sessions) {
                if (!manager.isParentalControlsEnabled()) {
                    ((BaseSession) session).unblockAll();
                }
            }
        } else if (kind == 2) {
            // Sync status of the live-channel setup screen
            new j_2(this, intent, 9).run();
        } else if (kind == 3 && intent != null && "media_control".equals(intent.getAction())) {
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
