/*
 * Uncaught-exception handler that logs the crash twice, once plainly and once with its stack trace
 * as text. It stores the build number and trace under LAST_CRASH in the profile preferences, then
 * ends the process with status 1.
 */
package app.ui;

import de.zenrotec.dreamepg.ApplicationTV;
import app.epg.AppHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final ApplicationTV app;

    public CrashHandler(ApplicationTV app) {
        this.app = app;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {

        // log the crash
        AppHelper.logException("Application crash", e);

        // Get stacktrace as a string
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        AppHelper.logException(result.toString(), e);

        // Get build version
        int buildNumber = 0;

        try {
            // If the package lookup fails, the build number stays 0 and the stored text begins
            // "Crashed in build 0".
            buildNumber = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e2) {}

        ProfilePreferences.initInstance(app.getApplicationContext()).putString("LAST_CRASH", "Crashed in build " + buildNumber + " "+result.toString());

        System.exit(1);
    }
}
