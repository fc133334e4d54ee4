/*
 * Fixed name and value pair with an enabled flag, all set once in the constructor.
 */
package app.model2;

public final class ProviderInfo {
   public final String name;
   public final String value;
   public final boolean enabled;

   public ProviderInfo(String name, String value, boolean enabled) {
      this.name = name;
      this.value = value;
      this.enabled = enabled;
   }
}
