/*
 * A service entry in a channel list that extends BaseService but declares its own reference,
 * serviceName, marker, group and locked fields, which hide the base ones. Its setter and getter
 * overrides read and write these subclass copies, so code touching the base fields directly sees
 * different values. Equality and hashing use reference, path, provider and serviceName.
 */
package app.model2;

import app.builder.EqualsBuilder;
import app.builder.HashCodeBuilder;

public final class ServiceReference extends BaseService {
   public String alternateName;
   public boolean marker = false;
   public String reference;
   public boolean selected = false;
   public int index;
   public String extra;
   public String ownerName;
   public String group;
   public String serviceName;
   public boolean locked = false;
   public String provider;
   public String path;

   @Override
   public final boolean isMarker() {
      return this.marker;
   }

   @Override
   public final void setServiceName(String serviceName) {
      this.serviceName = unescapeXml(serviceName);
   }

   /**
    * A marker if the reference starts with one of two type prefixes or the service name starts
    * with a separator run; as in the base rule, a null reference is never a marker. Set
    * serviceName first, since it is read here.
    */
   @Override
   public final void setReference(String reference) {
      this.reference = reference;
      boolean marker;
      if (reference != null) {
         if (!reference.startsWith("1:64:") && !this.reference.startsWith("1:832:")) {
            if (this.serviceName == null || !this.serviceName.startsWith("####")) {
               if (this.serviceName == null || !this.serviceName.startsWith("====")) {
                  marker = false;
                  if (this.serviceName != null && this.serviceName.startsWith("----")) {
                     marker = true;
                  }
               } else {
                  marker = true;
               }
            } else {
               marker = true;
            }
         } else {
            marker = true;
         }
      } else {
         marker = false;
      }

      this.marker = marker;
   }

   @Override
   public final boolean equals(Object object) {
      if (object == null) {
         return false;
      } else if (object == this) {
         return true;
      } else if (object.getClass() != ServiceReference.class) {
         return false;
      } else {
         ServiceReference other = (ServiceReference)object;
         EqualsBuilder builder = new EqualsBuilder();
         boolean superEquals = super.equals(object);
         if (builder.isEquals) {
            builder.isEquals = superEquals;
         }

         builder.append(this.reference, other.reference);
         builder.append(this.path, other.path);
         builder.append(this.provider, other.provider);
         builder.append(this.serviceName, other.serviceName);
         return builder.isEquals;
      }
   }

   public final String getExtra() {
      return this.extra;
   }

   /**
    * Hashes the same four fields that equals compares.
    */
   @Override
   public final int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      builder.append(this.reference);
      builder.append(this.path);
      builder.append(this.provider);
      builder.append(this.serviceName);
      return builder.iTotal;
   }

   @Override
   public final String getServiceName() {
      return this.serviceName;
   }

   /**
    * Decodes URL-escaped colons, e.g. "1%3A0%3A1" becomes "1:0:1"; unlike the base getter it
    * returns null when no reference is set.
    */
   @Override
   public final String getReference() {
      String reference = this.reference;
      if (reference != null) {
         reference = reference.replace("%3A", ":");
      }

      return reference;
   }

   /**
    * Returns the service name, which may be null.
    */
   @Override
   public final String toString() {
      return this.serviceName;
   }
}
