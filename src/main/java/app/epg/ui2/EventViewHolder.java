/*
 * Holds one list row's child views, each looked up once by id when the holder is built, so binding
 * code can fill text, progress and buttons through final fields instead of searching the view tree
 * again on every bind.
 */
package app.epg.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Simple ViewHolder for displaying an individual Event.
 */
public final class EventViewHolder extends RecyclerView.ViewHolder {
  public final TextView channelName;
  
  public final View placeHolderView;
  
  public final TextView eventName;
  
  public final TextView eventTime;
  
  public final TextView movieLocation;

  public final TextView eventAfter;
  
  public final ImageButton logoImageButton;
  
  public final Button logoButton;
  
  public final ProgressBar progressBarMovie;
  
  public final TableRow tableRowInfoText;
  
  public final LinearLayout layoutLeft;

  public final ImageButton timerButton;
  public final ImageButton streamButton;


  /**
   * Each lookup is cast to its widget type, so a layout whose view under one of these ids has
   * another type fails here with ClassCastException; an id absent from the layout leaves its field
   * null.
   */
  public EventViewHolder(final View itemView) {
    super(itemView);
    this.eventName = (TextView) itemView.findViewById(R.id.eventNameLabel);
    this.eventTime = (TextView) itemView.findViewById(R.id.eventTimeLabel);
    this.movieLocation = (TextView) itemView.findViewById(R.id.movieLocation);

    this.eventAfter = (TextView) itemView.findViewById(R.id.eventAfterlabel);
    this.logoImageButton = (ImageButton) itemView.findViewById(R.id.imageButtonLogo);
    this.logoButton = (Button) itemView.findViewById(R.id.buttonLogo);
    this.layoutLeft = (LinearLayout) itemView.findViewById(R.id.layoutLeft);
    this.progressBarMovie = (ProgressBar) itemView.findViewById(R.id.progressBarMovie);
    this.tableRowInfoText = (TableRow) itemView.findViewById(R.id.tableRowInfoText);
    // Kept as a plain View with no cast, so the layout may use any view type for it.
    this.placeHolderView = itemView.findViewById(R.id.placeHolderView);
    this.channelName = (TextView) itemView.findViewById(R.id.channelName);
    this.timerButton = (ImageButton) itemView.findViewById(R.id.imageButtonTimer);
    this.streamButton = (ImageButton) itemView.findViewById(R.id.imageButtonStream);
  }

}
