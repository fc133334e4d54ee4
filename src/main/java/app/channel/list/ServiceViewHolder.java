/*
 * Holds one service-selection row. Its title text, logo image and selection line are looked up
 * once at construction, so binding a recycled row needs no further findViewById calls.
 */
package app.channel.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView logoView;
    public final View selectionLine;

    public ServiceViewHolder(View paramView) {
        super(paramView);
        this.titleView = (TextView) paramView.findViewById(R.id.serviceText);
        this.logoView = (ImageView) paramView.findViewById(R.id.imageButtonLogo);
        this.selectionLine = paramView.findViewById(R.id.layoutSelectionLine);
    }
}
