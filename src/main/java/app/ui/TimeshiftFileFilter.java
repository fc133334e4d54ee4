/*
 * Accepts only names that start with "timeshift" and end with ".ts"; the directory is ignored.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class TimeshiftFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("timeshift") && name.endsWith(".ts");
    }
}
