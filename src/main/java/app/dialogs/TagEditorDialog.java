/*
 * Shows tags as editable rows, each with a remove button. On creation it registers as a property
 * listener and queues a TagsUpdateTask. The first "TAGS_DATA_AVAILABLE" event posts
 * DispatchRunnable kind 16 to the UI thread. addTagRow builds a row's views and returns its
 * TagRow, and ActionClickListener2 kind 0 later removes a row by name. onDestroy removes the
 * listener registration.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.editor.TagRow;
import app.epg.AppHelper;
import app.listeners.EditTextClickListener;
import app.tags.TagEditor;
import app.task.TagsUpdateTask;
import app.task.TaskManager;
import app.tasks.DispatchRunnable;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public final class TagEditorDialog extends BaseDialogFragment implements PropertyChangeListener {

   public TagEditor tagEditor;
   /**
    * Holds the TagRow entries behind the visible rows. Removal matches by name and drops only the
    * first match, so with duplicate names one entry remains.
    */
   public final ArrayList<TagRow> rows = new ArrayList<>();
   /**
    * Makes propertyChange dispatch the tag data only once per dialog instance, even if the event
    * repeats.
    */
   public boolean tagsLoaded = false;
   public View dialogView;

   /**
    * Needs dialogView, so it works only after onCreateDialog. It adds views to the layout but does
    * not add the returned TagRow to rows; the caller must do that.
    */
   public static TagRow addTagRow(TagEditorDialog dialog, String tag) {
      LinearLayout linearLayoutOuter = dialog.dialogView.findViewById(R.id.linearLayoutInner);
      LinearLayout summary_row = new LinearLayout(dialog.getHostActivity());
      // The row matches its parent in both directions (-1). Inside it, the text field has weight 4
      // and the button weight 1 out of a sum of 5, so the field gets four fifths of the width.
      // Their widths are 0 so the weights decide them, and their heights wrap content (-2).
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -1, 7.0F);
      summary_row.setWeightSum(5.0F);
      summary_row.setLayoutParams(rowParams);
      EditText tag_name = new EditText(dialog.getHostActivity());
      tag_name.setText(tag);
      LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(0, -2);
      addParams.weight = 4.0F;
      tag_name.setLayoutParams(addParams);
      summary_row.addView(tag_name);
      ImageButton remove_button = new ImageButton(dialog.getHostActivity());
      remove_button.setImageDrawable(AppHelper.getInstanceFor(AppHelper.getInstanceFor(dialog.getHostActivity()).getActivity()).getDrawableForAttr(R.attr.icon_autotimer_remove));
      remove_button.setBackgroundColor(0);
      LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(0, -2);
      removeParams.weight = 1.0F;
      remove_button.setLayoutParams(removeParams);
      // The listener captures the initial tag string, so removal matches the TagRow by that name
      // even after the text has been edited.
      remove_button.setOnClickListener(new ActionClickListener2(dialog, linearLayoutOuter, summary_row, tag, 0));
      summary_row.addView(remove_button);
      linearLayoutOuter.addView(summary_row);
      TagRow row = new TagRow();
      row.name = tag;
      row.text = tag_name;
      return row;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Registration happens before the update task is queued, so an event that task raises cannot
      // arrive before the listener exists.
      AppHelper.getInstanceFor(this.getHostActivity()).addUniqueListener(this);
      this.dialogView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_tag_editor, null);
      TaskManager.getInstanceForActivity(this.getHostActivity()).addTask(new TagsUpdateTask("Update tags", 4));
      ImageButton buttonAdd = this.dialogView.findViewById(R.id.imageButtonAdd);
      EditText editTextAdd = this.dialogView.findViewById(R.id.editTextAdd);
      buttonAdd.setOnClickListener(new EditTextClickListener(this, editTextAdd, 1));
      return (new AlertDialog.Builder(this.getHostActivity(), AppHelper.getInstanceFor(this.getHostActivity()).getAlertDialogTheme())).setTitle(R.string.tag_editor_title).setView(this.dialogView).setCancelable(true).setPositiveButton(R.string.ok, new DialogClickListener(this, editTextAdd, 16)).setNegativeButton(R.string.cancel, new ActionClickListener(this, 14)).create();
   }

   @Override
   public void onDestroy() {
      AppHelper.getInstanceFor(this.getHostActivity()).removeListener(this);
      super.onDestroy();
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      if ("TAGS_DATA_AVAILABLE".equals(evt.getPropertyName())) {
         if (this.tagsLoaded) {
            return;
         }

         this.tagsLoaded = true;
         // The event is handled through runOnUiThread, so the dispatched work runs on the main
         // thread whichever thread fired it.
         this.getHostActivity().runOnUiThread(new DispatchRunnable(this, 16));
      }
   }
}
