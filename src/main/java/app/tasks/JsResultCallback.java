package app.tasks;

/**
 * One tuner (e2frontend) of the receiver's device info: its name and model.
 */
public final class JsResultCallback {
    public String name;
    public String model;
}
