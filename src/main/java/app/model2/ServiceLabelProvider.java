/*
 * Leanback item labelling a service as "name - info" when getInfo(false) is non-blank, else the
 * name alone; service must be set before getLabel.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

public final class ServiceLabelProvider implements MultiActionsProvider {
   public MultiAction[] actions;
   public BaseService service;

   public final String getLabel() {
      return this.service.getInfo(false) != null && this.service.getInfo(false).trim().length() > 0 ? this.service.getName() + " - " + this.service.getInfo(false) : this.service.getName();
   }

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
