/*
 * Information step opened from WelcomeStep's app-setup choice. Its guidance shows setup text
 * followed by this device's local IP address from AppHelper, and its only action, back, adds a new
 * WelcomeStep on top instead of popping the back stack.
 */
package app.renvalia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

public class SetupIntroStep extends BaseGuidedStepFragment {
    public final void onCreateActions(List list, Bundle bundle) {
        list.add(new GuidedAction.Builder(getContext()).id(-5).title(getStringSafe(R.string.back)).hasNext(false).build());
    }

    public final Guidance onCreateGuidance(Bundle bundle) {
        Guidance guidance;
        String title = getStringSafe(R.string.player_dream_epg);
        String breadcrumb = getStringSafe(R.string.use_app_setup);
        // The final description is the setup heading, a newline, then the enter-IP text, a space
        // and the local IP address.
        String description = (getStringSafe(R.string.server_enterip_desc) + " ") + AppHelper.getLocalIpAddress();
        StringBuilder stringBuilder = new StringBuilder(getStringSafe(R.string.player_dream_epg_setup));
        stringBuilder.append("\n");
        stringBuilder.append(description);
        description = stringBuilder.toString();
        Drawable drawable = null;
        Drawable icon;
        // The icon is loaded from this fragment's activity, then from AppHelper's activity if that
        // throws, and is null when both fail; either way the guidance uses the same text.
        try {
            icon = getActivity().getResources().getDrawable(R.drawable.icon_48dp);
        } catch (Exception e) {
            try {
                icon = AppHelper.getInstanceFor(getContext()).getActivity().getResources().getDrawable(R.drawable.icon_48dp);
            } catch (Exception e2) {
                icon = drawable;
            }
            guidance = new Guidance(title, description, breadcrumb, icon);
            return guidance;
        }
        guidance = new Guidance(title, description, breadcrumb, icon);
        return guidance;
    }

    public final void onGuidedActionClicked(GuidedAction guidedAction) {
        FragmentManager fragmentManager = getFragmentManager();
        if (guidedAction.getId() == -5) {
            // Back adds WelcomeStep as a new step, so the stack grows rather than returning to the
            // earlier instance.
            GuidedStepSupportFragment.add(fragmentManager, new WelcomeStep(), R.id.lb_guidedstep_host);
        }
    }
}
