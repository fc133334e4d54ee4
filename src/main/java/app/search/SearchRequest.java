/*
 * Holds a stored search request: its text, the bouquets and services it covers, include and
 * exclude filters, date range and type, and whether it is active.
 */
package app.search;

import java.util.ArrayList;

/**
 * A stored search request (searchrequest table) that runs after each data update.
 */
public class SearchRequest {
    public String title;
    public String match;
    public ArrayList<String> bouquets = new ArrayList<>();
    public String serviceRefs;
    public String exclude;
    public String include;
    public boolean active;
    public String dateFrom;
    public String dateTo;
    public int type;
    public boolean fullText;
    public String lastBegin;
    public String endTime;

    public final void setServiceRefs(String serviceRefs) {
        this.serviceRefs = serviceRefs;
    }

    public final void setExclude(String exclude) {
        this.exclude = exclude;
    }

    public final void setInclude(String include) {
        this.include = include;
    }

    public final void setEnabled(String enabled) {
        // Only "1" or "true", in any letter case, turns the request on; null, "0", "yes" or
        // "false" leave active false.
        this.active = "1".equals(enabled) || "true".equalsIgnoreCase(enabled);
    }
}
