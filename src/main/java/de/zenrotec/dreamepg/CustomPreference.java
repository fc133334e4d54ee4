package de.zenrotec.dreamepg;

import android.content.Context;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A row of a single-choice list (ChannelSelectFragment): its title shows in selectedColor while
 * selected, else in unselectedColor. titleView is the title's view once the row is bound.
 */
public class CustomPreference extends Preference {
    public boolean selected;
    public TextView titleView;
    public int selectedColor;
    public int unselectedColor;

    public CustomPreference(Context context, int selectedColor, int unselectedColor) {
        super(context);
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(selected ? selectedColor : unselectedColor);
        }
    }
}
