/*
 * Named, typed group with a URL and two untyped lists, items and extras.
 */
package app.model2;

import java.util.ArrayList;

public final class ProviderGroup {
   public String name;
   public String type;
   public String url;
   public final ArrayList items = new ArrayList();
   public final ArrayList extras = new ArrayList();
}
