/*
 * Looks up the views of one now/next event row once, when the holder is created. Binding a
 * recycled row then reads these fields instead of searching the view tree again.
 */
package app.epg.now;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Views of one listitem_event row of the now/next list.
 */
public final class EventViewHolder extends RecyclerView.ViewHolder {
    public final TextView labelText;
    public final TextView titleText;
    public final TextView timeText;
    public final TextView descriptionText;
    public final TextView nextEventText;
    public final ProgressBar progressBar;
    public final ImageButton piconButton;
    public final Button channelButton;
    public final TextView channelInfoView;
    public final ImageButton actionButton;
    public final ImageButton timerStateButton;
    public final ImageButton streamButton;
    public final View buttonSpacer;
    public final View detailsView;
    public final LinearLayout infoLayout;

    /**
     * findViewById returns null for an id that is missing from itemView's layout. A field can
     * therefore be null if this holder wraps a different layout.
     */
    public EventViewHolder(View itemView) {
        super(itemView);
        this.labelText = itemView.findViewById(R.id.textViewLabel);
        this.titleText = itemView.findViewById(R.id.eventNameLabel);
        this.timeText = itemView.findViewById(R.id.eventTimeLabel);
        // The description goes into the view with id movieLocation.
        this.descriptionText = itemView.findViewById(R.id.movieLocation);
        this.nextEventText = itemView.findViewById(R.id.eventAfterlabel);
        this.progressBar = itemView.findViewById(R.id.progressBarMovie);
        this.piconButton = itemView.findViewById(R.id.imageButtonLogo);
        this.channelButton = itemView.findViewById(R.id.buttonLogo);
        this.channelInfoView = itemView.findViewById(R.id.channelName);
        // actionButton is the view with id imageButtonTimer, while timerStateButton below is the
        // view with id imageButtonMovie.
        this.actionButton = itemView.findViewById(R.id.imageButtonTimer);
        this.timerStateButton = itemView.findViewById(R.id.imageButtonMovie);
        this.streamButton = itemView.findViewById(R.id.imageButtonStream);
        this.buttonSpacer = itemView.findViewById(R.id.placeHolderView);
        // detailsView and infoLayout are plain containers, so callers show, hide or size them as
        // whole blocks.
        this.detailsView = itemView.findViewById(R.id.tableRowInfoText);
        this.infoLayout = itemView.findViewById(R.id.layoutLeft);
    }
}
