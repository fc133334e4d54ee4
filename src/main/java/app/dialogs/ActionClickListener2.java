/*
 * Handles clicks for two different dialogs, with kind choosing the behaviour. Kind 0 removes a tag
 * row from a TagEditorDialog's layout and from its rows list. Any other kind saves checked items
 * through a VpsDialogFragment. The fields are untyped, and each branch casts them to what it
 * needs, so the caller must pass objects that match the kind.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.editor.TagRow;
import app.epg.AppHelper;

import java.util.List;

public final class ActionClickListener2 implements android.view.View.OnClickListener {
   public final BaseDialogFragment owner;
   public final View container;
   public final Object row;
   public final Object tag;
    public final int kind;

   public ActionClickListener2(
      BaseDialogFragment owner, View container, Object row, Object tag, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.container = container;
      this.row = row;
      this.tag = tag;
   }

   @Override
   public void onClick(View v) {
    switch (kind) {
        case 0 -> {
            ((LinearLayout)this.container).removeView((LinearLayout)this.row);
            final TagEditorDialog dialog = (TagEditorDialog) this.owner;

            for (TagRow tagRow : dialog.rows) {
                // Only the first TagRow whose name equals the stored tag is dropped. The break
                // ends the for-each right after the removal, so the iterator never continues over
                // the changed list.
                if (tagRow.name != null && tagRow.name.equals((String) this.tag)) {
                    dialog.rows.remove(tagRow);
                    break;
                }
            }
        }
        default -> {
            // Saving runs only when the clicked view has focus. In this branch, row and tag carry
            // the two lists that saveCheckedItems receives.
            if (v.hasFocus()) {
                final VpsDialogFragment dialog = (VpsDialogFragment) this.owner;
                ((EditText) this.container).getText().toString();
                dialog.saveCheckedItems(
                        (List) this.row, (List) this.tag,
                        AppHelper.getInstanceFor(dialog.getHostActivity()).getVpsServices());
            }
        }
    }
   }
}
