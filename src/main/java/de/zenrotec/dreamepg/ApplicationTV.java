package de.zenrotec.dreamepg;

import android.app.Application;

import app.ui.CrashHandler;

public class ApplicationTV extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the crash report is stored as LAST_CRASH and shown by MainActivityTV on the next start
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
}
