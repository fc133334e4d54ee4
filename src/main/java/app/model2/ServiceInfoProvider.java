/*
 * Leanback row item describing one service entry: display texts, search and filter strings,
 * selection flags, a number and its multi-actions. getDisplayName merges name and description
 * without repeating text.
 */
package app.model2;

import androidx.leanback.widget.MultiActionsProvider;

import java.util.Date;

public final class ServiceInfoProvider implements MultiActionsProvider {
   public String key;
   public Date startDate;
   public Date endDate;
   public String label;
   public String name;
   public String description;
   public boolean visible;
   public String searchText = "";
   public String filterText = "";
   public String group = null;
   public BaseService service;
   public int number = 0;
   public boolean selected = false;
   public boolean checked = false;
   public MultiAction[] actions;

   /**
    * Returns the containing text when one contains the other, otherwise "name description" joined
    * by a space; a null or empty part falls back to the other, and both missing gives "". E.g.
    * name "News" and description "Late News" give "Late News".
    */
   public final String getDisplayName() {
      if (this.name != null && this.name.length() != 0) {
         if (this.description != null && this.description.length() != 0) {
            if (this.description.equals(this.name)) {
               String result = this.name;
               if (this.name == null) {
                  result = "";
               }

               return result;
            } else if (this.name.contains(this.description)) {
               return this.name;
            } else {
               return this.description.contains(this.name) ? this.description : this.name + " " + this.description;
            }
         } else {
            String result = this.name;
            if (this.name == null) {
               result = "";
            }

            return result;
         }
      } else {
         String result = this.description;
         if (this.description == null) {
            result = "";
         }

         return result;
      }
   }

   /**
    * Writes this item's number into the service object before returning it, so the service itself
    * is changed; service must not be null.
    */
   public final BaseService getServiceForNumber() {
      BaseService service = this.service;
      service.number = this.number;
      return service;
   }

   @Override
   public final MultiAction[] getActions() {
      return this.actions;
   }
}
