package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/**
 * Marker row; the presenter selector maps it to the channel list / channel EPG clock header.
 */
public final class DownloadExportClickListener extends Row {
}
