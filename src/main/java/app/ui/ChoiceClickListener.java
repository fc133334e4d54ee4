/*
 * Passes the chosen dialog option to the handler's fragment as a wake-on-LAN value, after parsing
 * the option string into an integer.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the numeric value of the chosen option to the item click handler.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final TvItemClickHandler handler;
    public final List<String> options;

    public ChoiceClickListener(TvItemClickHandler handler, ArrayList<String> options) {
        this.handler    = handler;
        this.options    = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        // The option at the clicked position must be decimal digits: otherwise parseInt throws
        // NumberFormatException out of onClick.
        Integer answer =  Integer.parseInt(options.get(which));
        this.handler.fragment.sendWakeOnLan(answer);
    }
}
