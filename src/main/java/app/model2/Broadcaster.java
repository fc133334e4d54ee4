package app.model2;

/**
 * A service's own player settings (table default_services): aspect ratio, audio and subtitle
 * track, player and hardware decoding, audio delay; -1 (or a null player) means the global
 * setting applies.
 */
public class Broadcaster extends BaseService {
    public int aspectRatio;
    public int audioTrack;
    public int subtitleTrack;
    public String player;
    public int hardwareDecoding;
    public int audioDelay;
    // stream source (streaming format) chosen for the service, -1: default; kept for the session
    public int sourceIndex = -1;

    public Broadcaster(String reference, int aspectRatio, int audioTrack, int subtitleTrack, String player, int hardwareDecoding, int audioDelay) {
        setReference(reference);
        this.aspectRatio = aspectRatio;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.player = player;
        this.hardwareDecoding = hardwareDecoding;
        this.audioDelay = audioDelay;
    }
}
