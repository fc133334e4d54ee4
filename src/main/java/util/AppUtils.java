package util;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import app.epg.AppHelper;
import app.model2.BaseService;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

/**
 * Base of the screens that host an event list (the event detail page, the EPG lists): they name
 * the event they show and reload on request. Also the web-search helpers of the detail page.
 */
public abstract class AppUtils extends Fragment {

    public abstract BaseService getEvent();

    public abstract View getRootView();

    public abstract void onRefresh();

    /** Hook run when an external search started from the page is done. */
    public void onSearchFinished() {
    }

    public BaseService getCurrentService() {
        return getEvent();
    }

    public void refresh() {
        onRefresh();
    }

    /** Drops the action items shown for an earlier selection. */
    public void reset() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** Gives a page title strip the theme's text colour and a readable size. */
    public void styleIndicator(final CustomTitlePageIndicator indicator) {
        indicator.setTextColor(AppHelper.getInstanceFor(null).getColor2(android.R.attr.textColorPrimary));
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /** Keeps letters, digits and blanks of a title, for use as a search query. */
    public static String prepareSearchText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{L}\\p{N} ]", " ").replaceAll(" +", " ").trim();
    }

    public static void openImdbWeb(String title, boolean desktop) {
        String url = (desktop ? "http://www.imdb.com/find?q=" : "http://m.imdb.com/find?q=") + Uri.encode(prepareSearchText(title));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppHelper.getInstanceFor(null).getActivity().startActivity(intent);
        } catch (Exception e) {
            AppHelper.logException("IMDb web", e);
        }
    }
}
