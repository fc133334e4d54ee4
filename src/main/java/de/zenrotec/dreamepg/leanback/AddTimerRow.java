/*
 * Marker row with no content of its own; the timer list maps its class to a header presenter.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

public final class AddTimerRow extends Row {
}
