/*
 * Label and address pair; NetworkConfig filters these by their address.
 */
package app.model2;

public final class AddressEntry {
   public String label;
   public String address;
}
