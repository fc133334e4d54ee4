package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/**
 * Marker row; the presenter selector maps it to the location-list header.
 */
public final class LocationRowItem extends Row {
}
