/*
 * First step of the setup wizard. It offers the setup wizard, the app-setup intro, settings import
 * and a language submenu, and sends each choice to its next step. Choosing the wizard first checks
 * whether a WebView can be created. If not, the data policy preference is marked as handled and
 * the flow jumps straight to ServerSetupStep; otherwise DataPolicyStepFragment comes next. Picking
 * a different language saves it with a matching time format and restarts the main activity. The
 * fragment registers itself with AppHelper in setButtonActions and unregisters in onDestroy.
 */
package app.renvalia;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WelcomeStep extends BaseGuidedStepFragment implements PropertyChangeListener {
    public final void onCreateActions(List list, Bundle bundle) {
        list.add(new GuidedAction.Builder(getContext()).id(-7).title(getStringSafe(R.string.next)).description(getStringSafe(R.string.use_setupwizard)).hasNext(true).build());
        list.add(new GuidedAction.Builder(getContext()).id(1000).title(getStringSafe(R.string.use_app_setup)).description(getStringSafe(R.string.use_dreamepg)).build());
        list.add(new GuidedAction.Builder(getContext()).id(1100).title(getStringSafe(R.string.use_import)).description(getStringSafe(R.string.import_upload_wizard)).build());
        ArrayList languageActions = new ArrayList();
        int i = 0;
        // Language sub-actions get ids of 100 plus their index in pref_lang_label;
        // onSubGuidedActionClicked maps those ids back to language codes, so the array order and
        // that mapping must stay aligned.
        for (String label : getStringArraySafe(R.array.pref_lang_label)) {
            languageActions.add(new GuidedAction.Builder(getContext()).id((long) (i + 100)).title(label).build());
            i++;
        }
        list.add(new GuidedAction.Builder(getContext()).title(getStringSafe(R.string.language)).description(getStringSafe(R.string.change_language)).subActions(languageActions).build());
    }

    public final Guidance onCreateGuidance(Bundle bundle) {
        String title = getStringSafe(R.string.welcome_tv);
        // Replaces "TV" in the welcome title with one of two device-specific phrases, chosen by
        // isAndroidTvBox.
        if (AppHelper.getInstanceFor(getActivity()).isAndroidTvBox()) {
            title = title.replace("TV", "for Fire TV");
        } else {
            title = title.replace("TV", "for Android TV");
        }
        String description = getStringSafe(R.string.playertv_welcome);
        return new Guidance(title, description, "", null);
    }

    public final GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylistByType(5);
    }

    public final void onDestroy() {
        super.onDestroy();
        AppHelper.getInstanceFor(getActivity()).removeListener(this);
    }

    public final void onGuidedActionClicked(GuidedAction guidedAction) {
        FragmentManager fragmentManager = getFragmentManager();
        WeakReference wizardReference;
        if (guidedAction.getId() == -7) {
            boolean webViewAvailable;
            try {
                // Creating a throwaway WebView serves as the availability check; any exception
                // thrown here marks WebView as unavailable.
                new WebView(getActivity());
                webViewAvailable = true;
            } catch (Exception e) {
                AppHelper.logException("Exception with WebView", e);
                // A toast appears only when the exception message mentions webview, in any letter
                // case; other failures are only logged.
                if (e.getMessage() != null && e.getMessage().toLowerCase().contains("webview")) {
                    AppHelper.getInstanceFor(getActivity()).showStyledToast(getActivity(), 1, R.color.tv_brand_blue_darker, getActivity().getString(R.string.webview_issue));
                }
                webViewAvailable = false;
            }
            if (!webViewAvailable) {
                AppHelper instanceFor = AppHelper.getInstanceFor(getActivity());
                FragmentActivity activity = getActivity();
                instanceFor.getClass();
                // isLegacyPlayer picks which preference key records the data policy as handled,
                // since the policy step is skipped on this path.
                if (AppHelper.isLegacyPlayer) {
                    ProfilePreferences.initInstance(activity).putBoolean("data_policy_consent", true);
                } else {
                    ProfilePreferences.initInstance(activity).putBoolean("data_policy_checked", true);
                }
                GuidedStepSupportFragment.add(fragmentManager, new ServerSetupStep(), R.id.lb_guidedstep_host);
            } else {
                GuidedStepSupportFragment.add(fragmentManager, new DataPolicyStepFragment(), R.id.lb_guidedstep_host);
            }
            wizardReference = GuidedStepWizardActivity.instance;
        } else if (guidedAction.getId() == 1000) {
            GuidedStepSupportFragment.add(fragmentManager, new SetupIntroStep(), R.id.lb_guidedstep_host);
            wizardReference = GuidedStepWizardActivity.instance;
        } else if (guidedAction.getId() == 1100) {
            GuidedStepSupportFragment.add(fragmentManager, new DownloadSettingsFragment(), R.id.lb_guidedstep_host);
        }
    }

    public final boolean onSubGuidedActionClicked(GuidedAction guidedAction) {
        // Ids 100 to 110 come from the language list. Indexes 1 to 9 map to en, fr, it, pt, pl,
        // es, nl, ru and sk, while index 0 and index 10 map to de. Example: the third label has id
        // 102, index 2, code fr.
        if (guidedAction.getId() >= 100 && guidedAction.getId() <= 110) {
            long id = guidedAction.getId() - 100;
            String language;
            if (id == 1) {
                language = "en";
            } else if (id == 2) {
                language = "fr";
            } else if (id == 3) {
                language = "it";
            } else if (id == 4) {
                language = "pt";
            } else if (id == 5) {
                language = "pl";
            } else if (id == 6) {
                language = "es";
            } else if (id == 7) {
                language = "nl";
            } else if (id == 8) {
                language = "ru";
            } else if (id == 9) {
                language = "sk";
            } else {
                language = "de";
            }
            // Nothing is saved or restarted when the chosen code equals the current one (default
            // en). English stores time_format 1, and every other language stores 0.
            if (!language.equals(ProfilePreferences.initInstance(getContext()).getString3("language_id", "en"))) {
                ProfilePreferences.initInstance(getContext()).putString("language_id", language);
                if ("en".equals(language)) {
                    ProfilePreferences.initInstance(getContext()).putString("time_format", "1");
                } else {
                    ProfilePreferences.initInstance(getContext()).putString("time_format", "0");
                }
                AppHelper.log("Changed language to " + ProfilePreferences.initInstance(getContext()).getString3("language_id", "en"), false, false, false);
                // Restarting MainActivityTV applies the newly saved language.
                AppHelper.restartActivity(getActivity(), MainActivityTV.class);
                return super.onSubGuidedActionClicked(guidedAction);
            }
        }
        return super.onSubGuidedActionClicked(guidedAction);
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    public final void setButtonActions(List list) {
        super.setButtonActions(list);
        AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
    }
}
