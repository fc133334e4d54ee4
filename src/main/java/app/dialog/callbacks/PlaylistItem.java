package app.dialog.callbacks;

/**
 * One entry of an M3U playlist: "#EXTINF:-1 group-title=.. tvg-logo=..,Prefix: Name" and its URL.
 */
public class PlaylistItem {
    public String url;
    public String reference;
    public String name;
    public String group;
    public String logoUrl;
    // part of the name before ": ", e.g. the channel group a provider puts in front
    public String prefix;
    public String description;

    public final void setName(String name) {
        this.name = name;
        int sep = name != null ? name.indexOf(": ") : -1;
        prefix = sep > 0 ? name.substring(0, sep) : null;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final String getTitle() {
        return name;
    }

    // the name without its prefix
    public final String getSuffix() {
        return prefix != null ? name.substring(prefix.length() + 2) : name;
    }

    public final String getDescription() {
        return description != null ? description : "";
    }
}
