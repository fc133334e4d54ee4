/*
 * Handles a change of app language. The chosen code is written to ProfilePreferences under
 * language_id, a matching time_format is written with it, and a restart prompt is shown in the
 * chosen language. The branches differ only in their string resources and the time_format value:
 * pt gets "6", the other listed codes get "0", and any unlisted code gets "1". The summary is set
 * from the value, and false is returned so the preference does not persist the value itself.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ConfirmClickListener;
import app.epg.AppHelper;
import app.ui.DialogCancelListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Listener for the language list on the admin settings screen; the same instance is also handed to
 * each dialog's yes button.
 */
public final class AdminLanguageChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Supplies the activity for AppHelper lookups and dialogs, and the localized strings through
     * getString.
     */
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminLanguageChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, final Object value) {
        // Written before any dialog appears, so the new language is stored whether the user later
        // answers yes or no.
        ProfilePreferences.getInstance().putString("language_id", (String) value);
        // Each branch reads the resources of the newly picked language, not the current one, so
        // the prompt already appears in the new language. Example: choosing "de" stores
        // language_id "de" and time_format "0", then shows the _de title, message and yes/no
        // labels.
        if ("de".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            // Title, message, yes label and no label are fetched in that order, all with the same
            // language suffix.
            String str = fragment.getString(R.string.app_restart_title_de);
            String b = fragment.getString(R.string.app_restart_msg_de);
            String c = fragment.getString(R.string.yes_de);
            String d = fragment.getString(R.string.no_de);

            // The dialog theme comes from the AppHelper instance of the fragment's activity, as in
            // the other settings dialogs.
            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);
            bld.setMessage(b);
            // Each branch wires yes to ConfirmClickListener with this listener and 2, and no to
            // DialogCancelListener with 0; keep these identical across branches.
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            // show returns at once, so the summary update below runs before the user answers.
            bld.create().show();
        } else if ("it".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_it);
            String b = fragment.getString(R.string.app_restart_msg_it);
            String c = fragment.getString(R.string.yes_it);
            String d = fragment.getString(R.string.no_it);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("fr".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_fr);
            String b = fragment.getString(R.string.app_restart_msg_fr);
            String c = fragment.getString(R.string.yes_fr);
            String d = fragment.getString(R.string.no_fr);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("pt".equals(value)) {
            ProfilePreferences.getInstance().putString("time_format", "6");
            String a = fragment.getString(R.string.app_restart_title_pt);
            String b = fragment.getString(R.string.app_restart_msg_pt);
            String c = fragment.getString(R.string.yes_pt);
            String d = fragment.getString(R.string.no_pt);
            androidx.appcompat.app.AlertDialog.Builder bld = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(a);
            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("pl".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_pl);
            String b = fragment.getString(R.string.app_restart_msg_pl);
            String c = fragment.getString(R.string.yes_pl);
            String d = fragment.getString(R.string.no_pl);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("es".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_es);
            String b = fragment.getString(R.string.app_restart_msg_es);
            String c = fragment.getString(R.string.yes_es);
            String d = fragment.getString(R.string.no_es);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("nl".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_nl);
            String b = fragment.getString(R.string.app_restart_msg_nl);
            String c = fragment.getString(R.string.yes_nl);
            String d = fragment.getString(R.string.no_nl);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("ru".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_ru);
            String b = fragment.getString(R.string.app_restart_msg_ru);
            String c = fragment.getString(R.string.yes_ru);
            String d = fragment.getString(R.string.no_ru);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else if ("sk".equals((String) value)) {
            ProfilePreferences.getInstance().putString("time_format", "0");
            String str = fragment.getString(R.string.app_restart_title_sk);
            String b = fragment.getString(R.string.app_restart_msg_sk);
            String c = fragment.getString(R.string.yes_sk);
            String d = fragment.getString(R.string.no_sk);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        } else {
            // Only this branch writes "1". Example: picking "en" stores language_id "en" and
            // time_format "1".
            ProfilePreferences.getInstance().putString("time_format", "1");
            String str = fragment.getString(R.string.app_restart_title_en);
            String b = fragment.getString(R.string.app_restart_msg_en);
            String c = fragment.getString(R.string.yes_en);
            String d = fragment.getString(R.string.no_en);

            androidx.appcompat.app.AlertDialog.Builder bld = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            bld.setTitle(str);

            bld.setMessage(b);
            bld.setPositiveButton(c, new ConfirmClickListener(this, 2));
            bld.setNegativeButton(d, new DialogCancelListener(0));
            bld.create().show();
        }
        // The summary is set from the new value directly, because returning false leaves the
        // preference's own stored value unchanged.
        SettingsActivity.applySummary(preference, value);
        // false keeps the preference from persisting the value; language_id was already written
        // above.
        return false;
    }

}
