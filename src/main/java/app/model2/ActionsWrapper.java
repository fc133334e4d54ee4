/*
 * Pairs a service with a multi-action array; getActions returns only the array, and the service is
 * carried alongside.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

public final class ActionsWrapper implements MultiActionsProvider {
   public BaseService service;
   public MultiAction[] actions;

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
