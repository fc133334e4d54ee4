/*
 * Lets the user choose which kinds of data an update fetches and, for EPG, which bouquets. The
 * fullUpdate flag picks one of two preference key sets: the plain keys when true, the "_LAST" keys
 * otherwise. onCreateDialog restores the checkboxes from that set and builds one checkbox per
 * bouquet into bouquetChecks. saveSettings writes the states back to the same set, so it needs the
 * fields bound by onCreateDialog. All three buttons are handled by UpdateDialogClickListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DataUpdateDialog extends BaseDialogFragment {
   public CheckBox epgCheckBox;
   public CheckBox moviesCheckBox;
   public CheckBox movieLocationsCheckBox;
   public CheckBox tagsCheckBox;
   public CheckBox timerCheckBox;
   public CheckBox coverCheckBox;
   public CheckBox providerCheckBox;
   public CheckBox bouquetsCheckBox;
   /**
    * Maps each bouquet to the checkbox created for it. onCreateDialog fills it, and saveSettings
    * reads it to build the EPG bouquet list.
    */
   public final HashMap<Bouquet, CheckBox> bouquetChecks = new HashMap<>();
   /**
    * Selects the preference key set in both methods. When true, it also hides the bouquets
    * checkbox and the bouquet title row. It must be set before the dialog is created.
    */
   public boolean fullUpdate = false;

   public void saveSettings() {

      // Full-update mode stores the plain keys plus the EPG bouquet selection. The other mode
      // stores only the eight "_LAST" flags and leaves the bouquet selection as it was.
      if (this.fullUpdate) {
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TIMER", this.timerCheckBox.isChecked());
         // In this mode the bouquets flag is stored as true whatever the checkbox says, which
         // matches the checkbox being hidden in onCreateDialog.
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIES", this.moviesCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", this.movieLocationsCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TAGS", this.tagsCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_PROVIDER", this.providerCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_COVER", this.coverCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_EPG", this.epgCheckBox.isChecked());
         // Builds a comma-separated list of the titles of checked bouquets. Commas inside a title
         // are replaced by "#31#" so that onCreateDialog can split the list and restore them.
         // Example: checked "News" and "Film, Drama" give "News,Film#31# Drama". The order follows
         // HashMap iteration, not display order.
         if (this.epgCheckBox.isChecked()) {
            StringBuilder result = new StringBuilder();
            Iterator<Map.Entry<Bouquet, CheckBox>> it = this.bouquetChecks.entrySet().iterator();

            outer:
            while(true) {
               Map.Entry<Bouquet, CheckBox> entry;
               // The inner loop skips unchecked entries. When the iterator runs out, the
               // accumulated string is stored and both loops end. If nothing was checked, that
               // string is empty.
               do {
                  if (!it.hasNext()) {
                     ProfilePreferences.initInstance(this.getHostActivity()).putString("DATAUPDATE_CONTENT_EPG_DETAILS", result.toString());
                     break outer;
                  }

                  entry = it.next();
               } while (!entry.getValue().isChecked());

               if (!it.hasNext() && !entry.getValue().isChecked()) {
                  break;
               }

               // The first title starts the builder and each later one is preceded by a comma, so
               // the result has no leading or trailing separator.
               if (result.length() == 0) {
                  result = new StringBuilder(entry.getKey().title.replace(",", "#31#"));
               } else {
                  result.append(",");
                  result.append(entry.getKey().title.replace(",", "#31#"));
               }
            }
         } else {
            // With EPG unchecked the selection is stored as an empty string. onCreateDialog will
            // then split that value instead of falling back to the "ALL" default.
            ProfilePreferences.initInstance(this.getHostActivity()).putString("DATAUPDATE_CONTENT_EPG_DETAILS", "");
         }
      } else {
         // Non-full mode writes all eight flags to the "_LAST" keys, including bouquets, each
         // taken from its checkbox.
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TIMER_LAST", this.timerCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_BOUQUETS_LAST", this.bouquetsCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIES_LAST", this.moviesCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", this.movieLocationsCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_TAGS_LAST", this.tagsCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_PROVIDER_LAST", this.providerCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_COVER_LAST", this.coverCheckBox.isChecked());
         ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("DATAUPDATE_CONTENT_EPG_LAST", this.epgCheckBox.isChecked());
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View dialogView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_dataupdate, null);
      this.epgCheckBox = dialogView.findViewById(R.id.checkBoxEPG);
      this.moviesCheckBox = dialogView.findViewById(R.id.checkBoxMovies);
      this.movieLocationsCheckBox = dialogView.findViewById(R.id.checkBoxMovieLocations);
      this.tagsCheckBox = dialogView.findViewById(R.id.checkBoxTags);
      this.timerCheckBox = dialogView.findViewById(R.id.checkBoxTimer);
      this.coverCheckBox = dialogView.findViewById(R.id.checkBoxCover);
      this.providerCheckBox = dialogView.findViewById(R.id.checkBoxProvider);
      this.bouquetsCheckBox = dialogView.findViewById(R.id.checkBoxBouquets);
      TableRow tableRowTitle = dialogView.findViewById(R.id.tableRowTitleBqs);
      LinearLayout linearLayout = dialogView.findViewById(R.id.linearLayoutServices);
      // Holds the titles of bouquets to pre-check. It stays empty when the EPG box is unchecked,
      // so every bouquet checkbox then starts unchecked.
      ArrayList<String> selected = new ArrayList<>();
      // Both branches pass the same true/false literal for each checkbox; only the "_LAST" suffix
      // on the key differs.
      if (this.fullUpdate) {
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_TIMER", true, this.timerCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_MOVIES", true, this.moviesCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, this.movieLocationsCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_TAGS", true, this.tagsCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_PROVIDER", false, this.providerCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_COVER", false, this.coverCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_EPG", true, this.epgCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_BOUQUETS", true, this.bouquetsCheckBox);
      } else {
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_TIMER_LAST", true, this.timerCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_MOVIES_LAST", true, this.moviesCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_MOVIELOCATIONS_LAST", false, this.movieLocationsCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_TAGS_LAST", true, this.tagsCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_PROVIDER_LAST", false, this.providerCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_COVER_LAST", false, this.coverCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_EPG_LAST", true, this.epgCheckBox);
         androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(this, "DATAUPDATE_CONTENT_BOUQUETS_LAST", true, this.bouquetsCheckBox);
      }

      // The bouquets option is hidden in full-update mode because saveSettings stores it as true
      // there regardless.
      if (this.fullUpdate) {
         this.bouquetsCheckBox.setVisibility(View.GONE);
         tableRowTitle.setVisibility(View.GONE);
      }

      // The bouquet preselection is read only if the EPG box is checked after the restore above.
      if (this.epgCheckBox.isChecked()) {
         // A missing details key defaults to "ALL", which pre-checks every bouquet. Any other
         // value is the list written by saveSettings, with "#31#" turned back into commas.
         // Example: "News,Film#31# Drama" selects "News" and "Film, Drama".
         String epgList = ProfilePreferences.initInstance(this.getHostActivity()).getString3("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
         if (epgList.equals("ALL")) {
            Iterator<Bouquet> bouquetIterator = AppHelper.getInstanceFor(this.getHostActivity()).getBouquets().iterator();

            while(bouquetIterator.hasNext()) {
               Bouquet item = bouquetIterator.next();
               selected.add(item.title);
            }
         } else {
            String[] parts = epgList.split(",");
            String[] entries = parts;
            int count = parts.length;

            for(int index = 0; index < count; ++index) {
               String part = entries[index];
               selected.add(part.replace("#31#", ","));
            }
         }
      }

      // Creates one themed checkbox per bouquet, checked when its title is in selected. Matching
      // is by title, so bouquets with equal titles get the same initial state.
      for(final Bouquet bouquet : AppHelper.getInstanceFor(this.getHostActivity()).getBouquets()) {
         CheckBox checkBox = new CheckBox(new ContextThemeWrapper(this.getHostActivity(), R.style.WizardFormLabelCheckbox));
         checkBox.setText(bouquet.title);
         checkBox.setTextColor(AppHelper.getInstanceFor(this.getHostActivity()).getColor2(R.attr.color_text_title));
         checkBox.setChecked(selected.contains(bouquet.title));
         AppHelper.getInstanceFor(this.getHostActivity());
         this.getHostActivity();
         checkBox.setOnCheckedChangeListener(new CheckChangeHandler(this, checkBox, 0));
         linearLayout.addView(checkBox);
         // The map is keyed by the Bouquet object, so saveSettings reads exactly these checkboxes.
         this.bouquetChecks.put(bouquet, checkBox);
      }

      // This listener is attached after the EPG box was restored, so that initial state change
      // does not reach it.
      this.epgCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
      // All three buttons use UpdateDialogClickListener and are told apart only by kind: 2 for
      // positive, 1 for negative and 0 for neutral.
      return (new AlertDialog.Builder(this.getHostActivity(), AppHelper.getInstanceFor(this.getHostActivity()).getAlertDialogTheme())).setTitle(R.string.update_data_title).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, new UpdateDialogClickListener(this, 2)).setNegativeButton(R.string.cancel, new UpdateDialogClickListener(this, 1)).setNeutralButton(R.string.default_dataupdate, new UpdateDialogClickListener(this, 0)).create();
   }
}
