package filter;

import android.app.Activity;

import app.epg.AppHelper;

/**
 * The theme of the TV screens: each activity applies, before it builds its views, the style named
 * "Theme.ZenroTec.Leanback.<theme id>" for the stored theme id (AppHelper.getThemeId); without such a
 * style it keeps the theme its manifest entry gives.
 */
public final class ThemeHelper {
    public static ThemeHelper instance;

    public static ThemeHelper getInstance() {
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }

    public static ThemeHelper getCurrent() {
        return getInstance();
    }

    public static void applyTheme(Activity activity) {
        int style = getInstance().getThemeResource(activity);
        if (style != 0) {
            activity.setTheme(style);
        }
    }

    /**
     * The style of the stored theme id, also for the presenters that style their rows with it; 0 when
     * there is no such style.
     */
    public int getThemeResource(Activity activity) {
        String themeId = AppHelper.getInstanceFor(activity).getThemeId(activity);
        return activity.getResources().getIdentifier("Theme.ZenroTec.Leanback." + themeId, "style",
                de.zenrotec.dreamepg.tv.player.R.class.getPackage().getName());
    }
}
