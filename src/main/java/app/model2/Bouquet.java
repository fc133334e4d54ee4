/*
 * Models a channel list: a titled group of ServiceReference entries loaded lazily from the
 * database on first access. Every added entry goes into allServices, only the first serviceLimit
 * into services, and the non-marker ones among those into selectableServices. getServices and
 * getSelectableServices call loadServices while nothing has been added yet, and it refills all
 * three lists through setServices and addService. The title stands in for the name, and a "Radio:"
 * prefix marks the bouquet as radio.
 */
package app.model2;

import app.epg.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Bouquet extends BaseService {
   /**
    * Caps services and selectableServices; allServices is not capped, and a limit of 0 or less
    * leaves both capped lists empty.
    */
   public final int serviceLimit;
   public final ArrayList<ServiceReference> services = new ArrayList<>();
   public final ArrayList<ServiceReference> selectableServices = new ArrayList<>();
   public final ArrayList<ServiceReference> allServices = new ArrayList<>();
   public String title;
   public final boolean enabled = true;
   /**
    * Set by any addService or setServices call, even with an empty list, so an empty load is not
    * retried.
    */
   public boolean servicesInitialized = false;
   public boolean radio = false;
   public String catId;
   public Integer listId;
   public String type;
   public int rowId;
   public int position = 0;

   public Bouquet(int serviceLimit) {
      this.serviceLimit = serviceLimit;
   }

   /**
    * Stores into title, not name, so getName returns the title; null gives "". The radio flag is
    * only ever set here, never cleared by a later non-radio name.
    */
   @Override
   public final void setName(String name) {
      this.title = unescapeXml(name);
      if (this.title.startsWith("Radio:")) {
         this.radio = true;
      }
   }

   /**
    * Entries within the limit also get this bouquet's title written into their shortDescription. A
    * null service throws while under the limit, and the exception is logged and swallowed.
    */
   public final void addService(ServiceReference service) {
      try {
         this.servicesInitialized = true;

         try {
            if (this.services.size() < this.serviceLimit) {
               service.shortDescription = this.title;
               this.services.add(service);
               if (!service.marker) {
                  this.selectableServices.add(service);
               }
            }

            this.allServices.add(service);
         } catch (Exception e) {
            AppHelper.logException("Error in addService", e);
         }
      } catch (Exception e) {
         AppHelper.logException("Error in addService", e);
      }

   }

   /**
    * Clears all three lists before re-adding, skipping null elements; the raw list must hold only
    * ServiceReference items or the cast fails.
    */
   public final void setServices(List list) {
      this.servicesInitialized = true;
      this.services.clear();
      this.selectableServices.clear();
      this.allServices.clear();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         ServiceReference service = (ServiceReference)iterator.next();
         if (service != null) {
            this.addService(service);
         }
      }

   }

   /**
    * Compares by getReference over the capped services list, loading it first if needed; service
    * must not be null.
    */
   public final boolean containsService(ServiceReference service) {
      Iterator iterator = this.getServices().iterator();

      ServiceReference current;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         current = (ServiceReference)iterator.next();
      } while(!current.getReference().equals(service.getReference()));

      return true;
   }

   /**
    * Returns the position within selectableServices, so markers are not counted; -1 for a null
    * service, a null reference or no match. Unlike getSelectableServices it does not trigger
    * loading.
    */
   public final int indexOfService(ServiceReference service) {
      if (service != null) {
         int index = 0;
         Iterator iterator = this.selectableServices.iterator();

         while(iterator.hasNext()) {
            ServiceReference current = (ServiceReference)iterator.next();
            boolean missing = current == null;
            if (missing) {
               AppHelper.log("ERROR: svc was null", false, false, false);
            }

            missing = service.getReference() == null;
            if (missing) {
               AppHelper.log("ERROR: serviceref was null", false, false, false);
               return -1;
            }

            missing = current.getReference() == null;
            if (missing) {
               AppHelper.log("ERROR: svcref was null", false, false, false);
            }

            if (service.getReference().equals(current.getReference())) {
               return index;
            }

            ++index;
         }
      }

      return -1;
   }

   public final ArrayList<ServiceReference> getServices() {
      if (!this.servicesInitialized) {
         this.loadServices();
      }

      return this.services;
   }

   public final ArrayList<ServiceReference> getSelectableServices() {
      this.getServices();
      return this.selectableServices;
   }

   /**
    * Removes every "Radio: " including the space, so a title like "Radio:Jazz" keeps its prefix.
    */
   public final String getDisplayTitle() {
      return this.title.replaceAll("Radio: ", "");
   }

   public final String getType() {
      String type = this.type;
      if (type == null) {
         type = "TV";
      }

      return type;
   }

   /**
    * Advanced mode orders the loaded services by the "pos" column, otherwise by "_id".
    */
   public final void loadServices() {
      AppHelper.getInstance();
      String sortColumn;
      if (AppHelper.isAdvancedMode()) {
         sortColumn = "pos";
      } else {
         sortColumn = "_id";
      }

      this.setServices(AppHelper.getInstance().database.getServicesForBouquet(0, false, sortColumn, this));
   }

   public final boolean isRadio() {
      return this.radio;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Bouquet{title='").append(this.title).append("', serviceLimit=").append(this.serviceLimit).append(", enabled=").append(this.enabled).append(", servicesInitialized=").append(this.servicesInitialized).append(", listId=").append(this.listId).append(", catId='").append(this.catId).append("', type='").append(this.type).append("', rowID=").append(this.rowId).append(", isRadio=").append(this.radio).append(", position=").append(this.position).append("}");
      return builder.toString();
   }

   @Override
   public final String getName() {
      return this.title;
   }
}
