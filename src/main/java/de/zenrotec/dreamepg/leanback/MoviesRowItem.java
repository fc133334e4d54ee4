package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/**
 * Marker row; the presenter selector maps it to the movie-list header.
 */
public final class MoviesRowItem extends Row {
}
