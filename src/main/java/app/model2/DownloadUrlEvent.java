package app.model2;

/**
 * A key with its label: a bouquet or directory to pick in the protection lists, or a download
 * url with its file name.
 */
public class DownloadUrlEvent {
    public String key;
    public String label;

    public DownloadUrlEvent(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
