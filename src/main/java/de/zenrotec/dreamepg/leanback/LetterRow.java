package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Row;

/**
 * Basic {@link Row} that will be rendered by the {@link androidx.leanback.widget.RowPresenter RowPresenter}
*/
public final class LetterRow extends Row {
}
