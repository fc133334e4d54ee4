package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/**
 * Marker row; the presenter selector maps it to the bouquet-list header.
 */
public final class BouquetsRowItem extends Row {
}
