package app.iptv;

/**
 * One entry of a player_api.php list: a category, live channel, series or VOD item.
 */
public final class LiveStream {
    public String name;
    public String streamId;
    public String categoryId;
    public String icon;
    public String epgChannelId;
    public String extension;
    public Integer categoryNumber;
}
