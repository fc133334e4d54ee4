/*
 * Compares two channel-list entries by their searchText, ignoring case, so the channel list can be
 * sorted by name.
 */
package sorting;

import java.util.Comparator;

import app.model2.ServiceInfoProvider;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;

/**
 * Order of the channel list. Mode 2 sorts by channel name (searchText), ignoring case.
 */
public final class ModeComparator implements Comparator<ServiceInfoProvider> {
    public final ChannelListFragment fragment;
    public final int mode;

    public ModeComparator(final ChannelListFragment fragment, final int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public int compare(final ServiceInfoProvider a, final ServiceInfoProvider b) {
        // String.valueOf turns a null searchText into the text "null", so such an entry sorts as
        // that word instead of throwing; "ard" and "ARD" compare equal and give 0.
        return String.valueOf(a.searchText).compareToIgnoreCase(String.valueOf(b.searchText));
    }
}
