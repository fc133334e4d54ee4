/*
 * Holds the name text, logo image and selection-line layout of one bouquet selection row, looked
 * up once so BouquetSelectionAdapter can rebind the row without searching the view again.
 */
package app.channel.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

public final class BouquetViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameText;
    public final ImageView logoView;
    public final RelativeLayout selectionLine;

    public BouquetViewHolder(final View view) {
        super(view);
        this.nameText = view.findViewById(R.id.bouquetText);
        this.logoView = view.findViewById(R.id.imageButtonLogo);
        this.selectionLine = view.findViewById(R.id.layoutSelectionLine);
    }
}
