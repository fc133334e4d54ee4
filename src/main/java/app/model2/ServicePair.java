/*
 * Final pairing of two services; the services themselves stay mutable.
 */
package app.model2;

public final class ServicePair {
   public final BaseService first;
   public final BaseService second;

   public ServicePair(BaseService first, BaseService second) {
      this.first = first;
      this.second = second;
   }
}
