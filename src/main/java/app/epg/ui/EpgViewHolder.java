/*
 * Looks up each child view of an EPG row once, when the holder is created, so SingleEpgAdapter can
 * bind rows without repeated lookups. findViewById returns null for ids a layout does not contain,
 * so which fields are set differs between the full and slim row layouts.
 */
package app.epg.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

public final class EpgViewHolder extends RecyclerView.ViewHolder {

  public final TextView dateLabel;
  public final TextView dayLabel;
  public final View daySeparator;
  public final TextView detailsLabel;
  /**
   * Null in the slim layout; the adapter uses that to choose its binding path.
   */
  public final TableLayout leftTable;
  public final ImageButton movieButton;
  /**
   * Used by the full layout; the slim layout uses movieButton.
   */
  public final ImageButton movieMiniButton;
  public final TextView nameLabel;
  public final ProgressBar progressBar;
  /**
   * Shown or hidden in place of progressBar when leftTable exists.
   */
  public final TableRow progressRow;
  public final ImageButton streamButton;
  public final TextView timeLabel;
  /**
   * Also handed to setPicon on rows that have no guide data.
   */
  public final ImageButton timerButton;

  public EpgViewHolder(View view) {
    super(view);
    nameLabel = (TextView) view.findViewById(R.id.eventNameLabel);
    timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);
    dateLabel = (TextView) view.findViewById(R.id.eventDateLabel);
    detailsLabel = (TextView) view.findViewById(R.id.eventDetailsLabel);
    movieMiniButton = (ImageButton) view.findViewById(R.id.imageButtonMovieMini);
    streamButton = (ImageButton) view.findViewById(R.id.imageButtonStream);
    movieButton = (ImageButton) view.findViewById(R.id.imageButtonMovie);
    timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
    leftTable = (TableLayout) view.findViewById(R.id.tableLayoutLeft);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBarEvent);
    progressRow = (TableRow) view.findViewById(R.id.tableRowProgressList);
    daySeparator = view.findViewById(R.id.dayseparator);
    dayLabel = (TextView) view.findViewById(R.id.textviewDay);
  }
}
