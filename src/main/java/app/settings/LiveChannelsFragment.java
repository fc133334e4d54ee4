/*
 * Builds and persists a profile's live-channel, watch-next and recommendation settings.
 * onCreatePreferences rebuilds the whole screen from the profile, loads each boolean option into a
 * field and snapshots the initial recommendation flags and bouquet set; the change and click
 * listeners it creates are each handed this fragment. When the view is left, checkMaxBouquets
 * warns about several selected bouquets and saveSettings writes the fields and the checked
 * bouquets back, refreshing recommendations only when a compared value changed. launchLiveChannels
 * saves first and then opens an external launcher app, after a one-time hint dialog.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.store.TvRecommendations;
import app.tasks.ChoiceListener;
import app.ui.DialogActionListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveChannelsFragment extends LeanbackPreferenceFragment {

    public static final int placeholder = 0;
    /**
     * This is the recommendation toggle as loaded in onCreatePreferences. saveSettings compares it
     * with recommendations to decide whether to refresh.
     */
    public boolean initialRecommendations = true;
    public boolean hbbtvRecommendations = false;
    /**
     * This is set only when the HbbTV option is shown. Otherwise both HbbTV flags stay false,
     * never trigger a refresh, and saveSettings still writes false for the option.
     */
    public boolean initialHbbtvRecommendations = false;
    public String liveBouquetsText = "";
    /**
     * Set only on a path that goes on to launch, so a later launch attempt skips the multi-bouquet
     * warning.
     */
    public boolean maxBqsDialogShown;
    /**
     * A copy of the stored "live_bouquets" set, taken while building the screen. saveSettings
     * compares the new selection against it.
     */
    public Set initialBouquets;
    public boolean numbersOnly = true;
    public boolean syncEnabled = true;
    public boolean recommendations = true;
    public boolean watchNextService = true;
    public boolean watchNextMovie = true;
    public boolean watchNextIgnoreProtected = true;
    /**
     * Holds one checkbox per bouquet, keyed by the bouquet reference. The keys of checked boxes
     * become the stored "live_bouquets" set.
     */
    public final HashMap<String, CheckBoxPreference> channelCheckboxes = new HashMap<>();

    /**
     * Writes each option field to the profile. The stored bouquet set is rebuilt from the
     * checkboxes rather than from any field.
     */
    public final void saveSettings() {
        ProfilePreferences.initInstance(getActivity()).putBoolean("livechannel_numbersonly", numbersOnly);
        ProfilePreferences.initInstance(getActivity()).putBoolean("livechannel_sync", syncEnabled);
        ProfilePreferences.initInstance(getActivity()).putBoolean("recommendations", recommendations);
        ProfilePreferences.initInstance(getActivity()).putBoolean("watchnext_service", watchNextService);
        ProfilePreferences.initInstance(getActivity()).putBoolean("watchnext_movie", watchNextMovie);
        ProfilePreferences.initInstance(getActivity()).putBoolean("watchnext_ignore_protected", watchNextIgnoreProtected);
        ProfilePreferences.initInstance(getActivity()).putBoolean("hbbtv_recommendations", hbbtvRecommendations);
        HashSet selectedBouquets = new HashSet<>();
        for (Map.Entry entry : channelCheckboxes.entrySet()) {
            if (((CheckBoxPreference) entry.getValue()).isChecked()) {
                selectedBouquets.add(entry.getKey());
            }
        }
        // channelsetup_complete is true exactly when at least one bouquet is checked.
        ProfilePreferences.initInstance(getActivity()).putBoolean("channelsetup_complete", selectedBouquets.size() > 0);
        ProfilePreferences.initInstance(getActivity()).putStringSet("live_bouquets", selectedBouquets);
        // Uses set equality, so order is irrelevant. For example, an initial {A} and a selection
        // {A, B} differ and trigger a refresh.
        if (!selectedBouquets.equals(initialBouquets)) {
            TvRecommendations.updateRecommendations(getActivity());
        }
        // With no bouquet left, legacy versions also set "REMOVE_CHANNELS" and then request an
        // immediate channel sync for this app's input.
        if (selectedBouquets.size() == 0) {
            Activity activity = getActivity();
            if (AppHelper.getInstanceFor(activity).isLegacyVersion()) {
                AppHelper.log("Reset live channels", false, false, false);
                int jobId = RichChannelJobService.defaultJobId;
                ProfilePreferences.initInstance(activity).putBoolean("REMOVE_CHANNELS", true);
                RichChannelJobService.requestImmediateSync(activity, RichSetupFragment.getInputId(activity), new android.content.ComponentName(activity, RichChannelJobService.class));
            }
        }
        // This check is independent of the bouquet check above, so a changed bouquet set and a
        // changed toggle can each call updateRecommendations.
        if (initialRecommendations != recommendations || initialHbbtvRecommendations != hbbtvRecommendations) {
            TvRecommendations.updateRecommendations(getActivity());
        }
    }

    public final void launchLiveChannels() {
        // On the first call per profile the hint is shown instead of launching. The flag is
        // written first, so the next call saves and launches.
        if (!ProfilePreferences.initInstance(getActivity()).getBoolean2("livechannel_hint_shown", false)) {
            ProfilePreferences.initInstance(getActivity()).putBoolean("livechannel_hint_shown", true);
            MessageDialogFragment.showThreeButtons(getActivity(), R.string.live_channels_setup_title, R.string.live_channels_setup_msg, R.string.close, new DialogActionListener(this, 5));
            return;
        }
        saveSettings();
        try {
            // getLaunchIntentForPackage returns null when the package is not installed. The
            // resulting exception is caught and ignored, leaving the user here with settings
            // already saved.
            Intent launchIntentForPackage = getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv");
            launchIntentForPackage.setPackage("com.google.android.tv");
            startActivity(launchIntentForPackage);
        } catch (Exception ex) {
        }
    }

    /**
     * Counts the checked bouquets and warns when more than one is selected. openAfterCheck true
     * means the caller wants the launcher opened; false, as used on leaving the view, only warns.
     */
    public final void checkMaxBouquets(boolean openAfterCheck) {
        int i = 0;
        for (final Map.Entry entry : channelCheckboxes.entrySet()) {
            if (((CheckBoxPreference) entry.getValue()).isChecked()) {
                ++i;
            }
        }
        if (i > 1 && !maxBqsDialogShown) {
            // The flag is set only when a launch is pending, so a warning shown on leaving the
            // view does not suppress later ones. Example: with two bouquets checked, a first call
            // with true shows the dialog and sets the flag, and a second call with true goes
            // straight to launchLiveChannels.
            maxBqsDialogShown = openAfterCheck;
            MessageDialogFragment.showThreeButtons(getActivity(), R.string.live_channels_maxbqs_title, R.string.live_channels_maxbqs_msg, R.string.close, new ChoiceListener(2, this, openAfterCheck));
        } else if (openAfterCheck) {
            launchLiveChannels();
        }
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        final Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The screen is reused when present and emptied, so a rebuild does not duplicate entries.
        if (preferenceScreen == null) {
            preferenceScreen = getPreferenceManager().createPreferenceScreen(context);
            setPreferenceScreen(preferenceScreen);
        } else {
            preferenceScreen.removeAll();
        }
        // google_tv_type defaults to -1. Only 0 selects the first title, so -1 and 1 both get the
        // other one, while isGoogleTv below is true only for 1.
        if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "google_tv_type") == 0) {
            preferenceScreen.setTitle(R.string.menu_android_tv);
        } else {
            preferenceScreen.setTitle(R.string.menu_google_tv);
        }
        final boolean isGoogleTv = ProfilePreferences.initInstance(getActivity()).getInt2(-1, "google_tv_type") == 1;
        final Preference preference = new PreferenceCategory(getActivity());
        preference.setTitle(R.string.apps);
        preferenceScreen.addPreference(preference);
        final Preference preference2 = new Preference(context);
        preference2.setTitle(getString(R.string.openplaystore));
        preference2.setOnPreferenceClickListener(new OpenStoreClickListener(this));
        preferenceScreen.addPreference(preference2);
        for (final String bouquetKey : (Set<String>) ProfilePreferences.getInstance().getStringSet2("live_bouquets", new HashSet<>())) {
            liveBouquetsText = liveBouquetsText + bouquetKey;
        }
        final Preference preference5 = new Preference(context);
        preference5.setTitle(getString(R.string.openlivechannels));
        preference5.setOnPreferenceClickListener(new DeleteCastDevicesConfirmListener(this));
        preferenceScreen.addPreference(preference5);
        final Preference preference7 = new PreferenceCategory(getActivity());
        // For type 1 the watch-next and recommendation categories get a suffix string, but their
        // options are still added and editable.
        if (isGoogleTv) {
            preference7.setTitle(getString(R.string.watchnext) + " (" + getString(R.string.not_googletv) + ")");
        } else {
            preference7.setTitle(R.string.watchnext);
        }
        preferenceScreen.addPreference(preference7);
        final CheckBoxPreference preference8 = new CheckBoxPreference(context);
        preference8.setTitle(R.string.watchnext_service);
        // Each option is read with default true and is stored both in its field and in its
        // checkbox. saveSettings therefore writes back what was loaded unless the field changes in
        // between.
        watchNextService = ProfilePreferences.initInstance(getActivity()).getBoolean2("watchnext_service", true);
        preference8.setChecked(watchNextService);
        preference8.setOnPreferenceChangeListener(new WatchNextServiceChangeListener(this));
        preferenceScreen.addPreference(preference8);
        final CheckBoxPreference preference9 = new CheckBoxPreference(context);
        preference9.setTitle(R.string.watchnext_movie);
        watchNextMovie = ProfilePreferences.initInstance(getActivity()).getBoolean2("watchnext_movie", true);
        preference9.setChecked(watchNextMovie);
        preference9.setOnPreferenceChangeListener(new WatchNextMovieChangeListener(this));
        preferenceScreen.addPreference(preference9);
        final CheckBoxPreference preference10 = new CheckBoxPreference(context);
        preference10.setTitle(R.string.ignore_protected);
        watchNextIgnoreProtected = ProfilePreferences.initInstance(getActivity()).getBoolean2("watchnext_ignore_protected", true);
        preference10.setChecked(watchNextIgnoreProtected);
        preference10.setOnPreferenceChangeListener(new WatchNextIgnoreProtectedChangeListener(this));
        preferenceScreen.addPreference(preference10);
        final Preference preference11 = new PreferenceCategory(getActivity());
        if (isGoogleTv) {
            preference11.setTitle(getString(R.string.recommendations) + " (" + getString(R.string.not_googletv) + ")");
        } else {
            preference11.setTitle(R.string.recommendations);
        }
        preferenceScreen.addPreference(preference11);
        final CheckBoxPreference preference12 = new CheckBoxPreference(context);
        preference12.setTitle(R.string.use_recommendations);
        recommendations = ProfilePreferences.initInstance(getActivity()).getBoolean2("recommendations", true);
        // This copy is taken before any checkbox can change, so saveSettings can detect a changed
        // selection.
        initialBouquets = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "live_bouquets");
        // The assignment inside setChecked also records the starting value in
        // initialRecommendations.
        preference12.setChecked(initialRecommendations = recommendations);
        preference12.setOnPreferenceChangeListener(new RecommendationsChangeListener(this));
        preferenceScreen.addPreference(preference12);
        // The HbbTV option appears only when "hbbtv_row" is true. When that key is absent, its
        // default is true exactly when "language_id" (default "de") equals "de".
        if (ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.initInstance(getActivity()).getString3("language_id", "de").equals("de"))) {
            final CheckBoxPreference preference13 = new CheckBoxPreference(context);
            preference13.setTitle(R.string.show_hbbtv_row);
            hbbtvRecommendations = ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_recommendations", true);
            initialHbbtvRecommendations = hbbtvRecommendations;
            preference13.setChecked(hbbtvRecommendations);
            preference13.setOnPreferenceChangeListener(new HbbtvRecommendationsChangeListener(this));
            preferenceScreen.addPreference(preference13);
        }
        final Preference preference14 = new PreferenceCategory(getActivity());
        preference14.setTitle(R.string.livechannels_title);
        preferenceScreen.addPreference(preference14);
        final CheckBoxPreference preference15 = new CheckBoxPreference(context);
        preference15.setTitle(R.string.live_channels_unique);
        numbersOnly = ProfilePreferences.initInstance(getActivity()).getBoolean2("livechannel_numbersonly", true);
        preference15.setChecked(numbersOnly);
        preference15.setOnPreferenceChangeListener(new NumbersOnlyChangeListener(this));
        preferenceScreen.addPreference(preference15);
        final CheckBoxPreference preference16 = new CheckBoxPreference(context);
        preference16.setTitle(R.string.live_channels_sync);
        syncEnabled = ProfilePreferences.initInstance(getActivity()).getBoolean2("livechannel_sync", true);
        preference16.setChecked(syncEnabled);
        preference16.setOnPreferenceChangeListener(new SyncEnabledChangeListener(this));
        preferenceScreen.addPreference(preference16);
        final Preference preference17 = new PreferenceCategory(context);
        preference17.setTitle(getString(R.string.livechannels_select));
        preferenceScreen.addPreference(preference17);
        // The list comes from getLimitedBouquets for the id returned by getProfileIdIfOther. It is
        // iterated as an ArrayList of Bouquet, so another list type would fail the cast.
        final List limitedBouquets = AppHelper.getInstanceFor(getActivity()).getLimitedBouquets(ProfilePreferences.initInstance(getActivity()).getProfileIdIfOther(), true, false);
        // Clearing drops the checkboxes of an earlier build, so saveSettings sees only the current
        // ones.
        channelCheckboxes.clear();
        final Set liveBouquets = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "live_bouquets");

        for (final Object next : (ArrayList) limitedBouquets) {
            final Bouquet bouquet = (Bouquet) next;
            final CheckBoxPreference preference18 = new CheckBoxPreference(context);
            preference18.setTitle(bouquet.title);
            // A bouquet is pre-checked when its reference is in the stored set. Stored references
            // missing from this list get no checkbox and are dropped by the next save.
            preference18.setChecked(liveBouquets.contains(bouquet.reference));
            // Two bouquets with the same reference share one map entry, and the later checkbox
            // replaces the earlier one.
            channelCheckboxes.put(bouquet.reference, preference18);
            preference18.setOnPreferenceChangeListener(new NoOpChangeListener());
            preferenceScreen.addPreference(preference18);
        }
        final Preference preference19 = new Preference(context);
        preference19.setTitle(getString(R.string.all));
        preference19.setOnPreferenceClickListener(new CheckAllListener(this));
        preferenceScreen.addPreference(preference19);
        final Preference preference20 = new Preference(context);
        preference20.setTitle(getString(R.string.excludenone));
        preference20.setOnPreferenceClickListener(new UncheckAllListener(this));
        preferenceScreen.addPreference(preference20);
        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public final void onDestroyView() {
        // The warning runs without launching. Saving then happens whether or not the dialog is
        // shown, before the view goes away.
        checkMaxBouquets(false);
        saveSettings();
        super.onDestroyView();
    }
}
