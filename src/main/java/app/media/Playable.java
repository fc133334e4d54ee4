package app.media;

/**
 * An entry of a service list that can be selected and played.
 */
public interface Playable {
}
