/*
 * Handles the remove button of one row in a DeleteCastDevicesConfirmListener's TagRow list, and
 * always keeps at least one row. With several rows it removes the row's view and the first TagRow
 * with a matching index. With a single row it clears that row's text and resets its spinner to
 * position 0.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.editor.TagRow;

public final class RowRemoveListener implements android.view.View.OnClickListener {
   public final DeleteCastDevicesConfirmListener owner;
   public final LinearLayout container;
   public final LinearLayout row;
   public final int index;

   public RowRemoveListener(DeleteCastDevicesConfirmListener owner, LinearLayout container, LinearLayout row, int index) {
      this.owner = owner;
      this.container = container;
      this.row = row;
      this.index = index;
   }

   @Override
   public void onClick(View v) {
      if (owner.rows.size() != 1) {
         this.container.removeView(this.row);
         ArrayList<TagRow> elements = this.owner.rows;

         for (TagRow tagRow : elements){
            // Rows are matched by their stored index, not by list position, because earlier
            // removals shift positions. The break stops iteration right after the removal.
            if (tagRow.index == this.index){
               this.owner.rows.remove(tagRow);
               break;
            }
         }
      } else {
         TagRow tagRow = this.owner.rows.get(0);
         tagRow.text.setText("");
         tagRow.spinner.setSelection(0);
      }
   }
}
