package app.config;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Sets up log4j 1.2 to write to one rolling log file: fileName, the root level and the size at
 * which the file rolls over. logCatEnabled asks for a logcat copy, which log4j 1.2 has no
 * appender for; the app leaves it off.
 */
public class Config {
    public String fileName;
    public Level rootLevel = Level.DEBUG;
    public long maxFileSize = 512 * 1024;
    public boolean logCatEnabled;

    public void configure() {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        try {
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout("%d - [%p::%c::%C] - %m%n"), this.fileName);
            appender.setMaximumFileSize(this.maxFileSize);
            appender.setMaxBackupIndex(5);
            root.addAppender(appender);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
        root.setLevel(this.rootLevel);
    }
}
