package app.dialog.callbacks;

/**
 * Connection and player details gathered by TVVideoActivity.getPlaybackInfo for the playback
 * error report (LoadTask); passwords are kept only to be masked in the stream URL.
 */
public class ConnectionStatus {
    public boolean noConnection;
    public boolean receiverActive;
    public boolean streamReachable;
    public String streamUrl;
    public String streamHost;
    public String streamPort;
    public String streamingHost;
    public String streamPassword;
    public String internalPassword;
    public String transcodePassword;
    public String localIp;
    public String gateway;
    public String network;
    public String receiverInfo;
    public String playerName;
    public String serviceName;
    public String deviceInfo;
    public int activeTimerCount;
    public int tunerCount;
    public int bufferSize;
    public int openGlMode;
    public int hardwareMode;
}
