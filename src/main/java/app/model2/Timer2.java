package app.model2;

import java.text.DateFormat;
import java.util.Date;

/**
 * A timer of the receiver (e2timer). Begin and end are the inherited startTime and endTime, the
 * title is name, the service is reference and serviceName. state is the receiver's timer state.
 */
public class Timer2 extends BaseService {
    public int id;
    public boolean isTimer;
    public int state;
    public String eit;
    public int disabled;
    public String beginText;
    public String endText;
    public Date startPrepare;
    public int justPlay;
    public int alwaysZap;
    public int afterEvent;
    public String location;
    public String tags;
    public String logEntries;
    public String fileName;
    public String nextActivation;
    public String firstTryPrepare;
    public int repeated;
    public int dontSave;
    public String canceled;
    public int toggleDisabled;
    public String toggleDisabledImg;
    public boolean vpsEnabled;
    public boolean vpsOverwrite;
    public Date vpsTime;

    public Timer2() {
    }

    public Timer2(BaseService service) {
        super(service);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    public final void addLogEntries(String entries) {
        this.logEntries = this.logEntries == null ? entries : this.logEntries + "\n" + entries;
    }

    public final void setVpsEnabled(String value) {
        this.vpsEnabled = "true".equalsIgnoreCase(value);
    }

    public final void setVpsOverwrite(String value) {
        this.vpsOverwrite = "true".equalsIgnoreCase(value);
    }
}
