package androidx.leanback.preference;

/**
 * Stands in for the R class of androidx.leanback:leanback-preference (not served): like the generated
 * library R classes, each type is the app's R type, since one aapt run holds every library resource.
 */
public final class R {
    public static final class animator extends de.zenrotec.dreamepg.tv.player.R.animator {}
    public static final class attr extends de.zenrotec.dreamepg.tv.player.R.attr {}
    public static final class color extends de.zenrotec.dreamepg.tv.player.R.color {}
    public static final class dimen extends de.zenrotec.dreamepg.tv.player.R.dimen {}
    public static final class drawable extends de.zenrotec.dreamepg.tv.player.R.drawable {}
    public static final class fraction extends de.zenrotec.dreamepg.tv.player.R.fraction {}
    public static final class id extends de.zenrotec.dreamepg.tv.player.R.id {}
    public static final class integer extends de.zenrotec.dreamepg.tv.player.R.integer {}
    public static final class layout extends de.zenrotec.dreamepg.tv.player.R.layout {}
    public static final class string extends de.zenrotec.dreamepg.tv.player.R.string {}
    public static final class style extends de.zenrotec.dreamepg.tv.player.R.style {}
    public static final class styleable extends de.zenrotec.dreamepg.tv.player.R.styleable {}
}
