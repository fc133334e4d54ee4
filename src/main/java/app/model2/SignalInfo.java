package app.model2;

/**
 * The receiver's tuner signal reply (e2frontendstatus); its values are only checked, not kept.
 */
public class SignalInfo {
}
