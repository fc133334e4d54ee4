/*
 * Passes every License method on to a library licence chosen from the subclass's index. The
 * concrete object must be an IndexedBase, or each call fails with ClassCastException.
 */
package app.common;

import android.content.Context;

import app.ui.IndexedBase;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BSD2ClauseLicense;
import de.psdev.licensesdialog.licenses.BSD3ClauseLicense;
import de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;

/**
 * The licence of a notice in the licences page. IndexedBase's index picks the library licence:
 * 0 BSD 3-clause, 1 Apache 2.0, 2 BSD 2-clause, 3 LGPL 2.1, 4 MIT.
 */
public abstract class BaseItem extends License {
    /**
     * Builds a new licence object on each call. Any index other than 0 to 3, negative ones
     * included, gives MIT. Example: index 2 gives BSD 2-clause, so getName returns that licence's
     * name.
     */
    private License license() {
        switch (((IndexedBase) this).index) {
            case 0:
                return new BSD3ClauseLicense();
            case 1:
                return new ApacheSoftwareLicense20();
            case 2:
                return new BSD2ClauseLicense();
            case 3:
                return new GnuLesserGeneralPublicLicense21();
            default:
                return new MITLicense();
        }
    }

    @Override
    public String getName() {
        return license().getName();
    }

    @Override
    public String readSummaryTextFromResources(Context context) {
        return license().readSummaryTextFromResources(context);
    }

    @Override
    public String readFullTextFromResources(Context context) {
        return license().readFullTextFromResources(context);
    }

    @Override
    public String getVersion() {
        return license().getVersion();
    }

    @Override
    public String getUrl() {
        return license().getUrl();
    }
}
