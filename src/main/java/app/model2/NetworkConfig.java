/*
 * Groups raw lists of servers, addresses and routes with a name, mask and gateway for one network
 * setting.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkConfig {
   public final ArrayList servers = new ArrayList();
   public final ArrayList addresses = new ArrayList();
   public final ArrayList routes = new ArrayList();
   public String name;
   public String mask;
   public String gateway;

   public final ArrayList getValidAddresses() {
      ArrayList result = new ArrayList();
      Iterator iterator = this.addresses.iterator();

      while(iterator.hasNext()) {
         AddressEntry entry = (AddressEntry)iterator.next();
         if (entry.address != null && !entry.address.equals("0.0.0.0")) {
            result.add(entry);
         }
      }

      return result;
   }

   public final ArrayList getRoutes() {
      return this.routes;
   }
}
