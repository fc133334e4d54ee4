/*
 * Declares a memberless type whose only supertype is Marker.
 */
package app.model;

import common.Marker;

public interface Ticket extends Marker {

}
