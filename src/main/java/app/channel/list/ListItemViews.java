/*
 * Plain holder for one list row's title, subtitle and up, down and menu buttons, plus its page,
 * row and column indices.
 */
package app.channel.list;

import android.widget.ImageButton;
import android.widget.TextView;

import app.model2.Selectable;

public final class ListItemViews implements Selectable {
	public int pageIndex;
	public int rowIndex;
	public TextView subtitleView;
	public ImageButton upButton;
	public TextView titleView;
	public int columnIndex;
	public ImageButton downButton;
	public ImageButton menuButton;
}
