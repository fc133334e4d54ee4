/*
 * Holds the three views of a time selection row, looked up once by id so the adapter can set the
 * label, the icon and the selection background on each bind without searching again.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

public final class TimeViewHolder extends RecyclerView.ViewHolder {
    public final TextView timeText;
    public final ImageView logo;
    public final RelativeLayout selectionLine;

    public TimeViewHolder(@NonNull View itemView) {
        super(itemView);
        timeText = itemView.findViewById(R.id.timeText);
        logo = itemView.findViewById(R.id.imageButtonLogo);
        selectionLine = itemView.findViewById(R.id.layoutSelectionLine);
    }
}
