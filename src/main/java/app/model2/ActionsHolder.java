/*
 * Exposes a public array of multi-actions to leanback through getActions, returning the field
 * itself.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

public final class ActionsHolder implements MultiActionsProvider {
   public MultiAction[] actions;

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
