/*
 * Builds a single-choice list screen from the launching intent's extras, with one row per label
 * and up to two optional checkboxes. Each label becomes a CustomPreference whose click listener is
 * created with this fragment and the row's position. applySelection records the chosen position
 * and packs it, the labels, the dialog id, the integer values and the checkbox states into a
 * ScheduleOptions. It posts that object through AppHelper.runAsync with the "MULTISELECT_SELECTED"
 * tag, recolours the rows so only the chosen one uses its selected colour, and closes the activity
 * when backpress is true.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import de.zenrotec.dreamepg.CustomPreference;
import de.zenrotec.dreamepg.tv.player.R;

import app.epg.AppHelper;
import app.model2.ScheduleOptions;

import java.util.ArrayList;

public final class ChannelSelectFragment extends LeanbackPreferenceFragment {
    /**
     * Holds the label rows in the order onCreatePreferences added them, so a position here is the
     * label index that applySelection receives.
     */
    public final ArrayList channelPreferences = new ArrayList();
    /**
     * Initial checked state of the channel-default checkbox, read from the "channeldefault" extra.
     */
    public boolean channelDefault = false;
    public boolean channelDefaultVisible = false;
    public boolean globalDefaultVisible = false;
    public CheckBoxPreference channelDefaultPref;
    /**
     * Set to -1 when the "dialogid" extra is absent, and forwarded unchanged as startPadding.
     */
    public Integer dialogId;
    public Integer selectedIndex;
    public ArrayList labels;
    public ArrayList selectedValues;
    public String title;
    public CheckBoxPreference globalDefaultPref;

    /**
     * Example: with labels ["A","B","C"] and index 1, endPadding becomes 1, row "B" gets
     * selectedColor, and "A" and "C" get unselectedColor.
     */
    public static void applySelection(ChannelSelectFragment fragment, int index, boolean backpress) {
        fragment.selectedIndex = index;
        ScheduleOptions o = new ScheduleOptions();
        // labels must be non-null here; onCreatePreferences iterates the same list, so a missing
        // "labels" extra already fails there.
        o.tags = (String[]) fragment.labels.toArray(new String[0]);
        o.endPadding = index;
        o.startPadding = fragment.dialogId;
        // Values are attached only when the extra was present and non-empty; otherwise days is
        // left unset.
        if (fragment.selectedValues != null && fragment.selectedValues.size() > 0) {
            Integer[] values = new Integer[fragment.selectedValues.size()];
            for (int i = 0; i < fragment.selectedValues.size(); i++) {
                values[i] = (Integer) fragment.selectedValues.get(i);
            }

            o.days = values;
        }
        // repeat can be true only when channelDefaultVisible created the checkbox and it is
        // ticked.
        o.repeat = fragment.channelDefaultPref != null && fragment.channelDefaultPref.isChecked();
        // notify also requires backpress, so a row pick without backpress never sends it, even if
        // the global box is ticked.
        o.notify = backpress && fragment.globalDefaultPref != null && fragment.globalDefaultPref.isChecked();
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(o, "MULTISELECT_SELECTED");

        for (int i = 0; i < fragment.channelPreferences.size(); i++) {
            CustomPreference p = (CustomPreference) fragment.channelPreferences.get(i);
            p.selected = i == index;
            // A row whose titleView is still null only gets its selected flag changed here.
            if (p.titleView != null) {
                if (p.selected) {
                    p.titleView.setTextColor(p.selectedColor);
                } else {
                    p.titleView.setTextColor(p.unselectedColor);
                }
            }
        }

        // The activity is closed only for a backpress selection and only while the fragment is
        // still attached.
        if (backpress && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Extras default to false, 0 for "selected" and -1 for "dialogid"; values, labels and
        // title stay null when absent.
        this.channelDefault = this.getActivity().getIntent().getBooleanExtra("channeldefault", false);
        this.channelDefaultVisible = this.getActivity().getIntent().getBooleanExtra("channeldefault_visible", false);
        this.globalDefaultVisible = this.getActivity().getIntent().getBooleanExtra("globaldefault_visible", false);
        this.selectedIndex = this.getActivity().getIntent().getIntExtra("selected", 0);
        this.selectedValues = this.getActivity().getIntent().getIntegerArrayListExtra("values");
        this.labels = this.getActivity().getIntent().getStringArrayListExtra("labels");
        this.dialogId = this.getActivity().getIntent().getIntExtra("dialogid", -1);
        this.title = this.getActivity().getIntent().getStringExtra("title");
        Context context = this.getPreferenceManager().getContext();
        PreferenceScreen screen = this.getPreferenceScreen();
        // Reuses an existing screen by emptying it, so a rebuild does not stack rows on top of the
        // old ones.
        if (screen == null) {
            screen = this.getPreferenceManager().createPreferenceScreen(context);
            this.setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }

        screen.setTitle(this.title);

        int index = 0;
        for (String item : (ArrayList<String>) this.labels) {
            final CustomPreference pref = new CustomPreference(context, ContextCompat.getColor(context, R.color.yellow), ContextCompat.getColor(context, R.color.white));
            pref.setTitle(item);
            // The listener is given the row's position so a click can be mapped back to the label
            // index.
            pref.setOnPreferenceClickListener(new JumpValueClickListener(this, index));
            // selectedIndex is unboxed for the comparison; the default of 0 preselects the first
            // row.
            pref.selected = index == this.selectedIndex;
            if (pref.titleView != null) {
                if (pref.selected) {
                    pref.titleView.setTextColor(pref.selectedColor);
                } else {
                    pref.titleView.setTextColor(pref.unselectedColor);
                }
            }

            screen.addPreference(pref);
            this.channelPreferences.add(pref);
            index++;
        }

        // The channel-default checkbox starts in the state given by the "channeldefault" extra.
        if (this.channelDefaultVisible) {
            this.channelDefaultPref = new CheckBoxPreference(context);
            this.channelDefaultPref.setTitle(this.getString(R.string.channel_default));
            this.channelDefaultPref.setChecked(this.channelDefault);
            this.channelDefaultPref.setOnPreferenceClickListener(new JumpResetClickListener(this));
            screen.addPreference(this.channelDefaultPref);
        }

        if (this.globalDefaultVisible) {
            this.globalDefaultPref = new CheckBoxPreference(context);
            this.globalDefaultPref.setTitle(this.getString(R.string.setting_global));
            // Unlike the channel-default box, the global box always starts unchecked.
            this.globalDefaultPref.setChecked(false);
            this.globalDefaultPref.setOnPreferenceClickListener(new JumpApplyClickListener(this));
            screen.addPreference(this.globalDefaultPref);
        }

        this.setPreferenceScreen(screen);
    }
}
