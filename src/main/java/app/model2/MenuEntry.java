package app.model2;

import android.graphics.drawable.Drawable;

/**
 * One card of the main menu rows: title, the two text lines, the image, the action the click
 * handler dispatches on and its value (a bouquet reference or a location).
 */
public class MenuEntry {
    public String title;
    public String channel;
    public String content;
    public Drawable image;
    public String action;
    public String value;

    public MenuEntry(String title, Drawable image, String action, String value) {
        this.title = title;
        this.image = image;
        this.action = action;
        this.value = value;
    }

    public MenuEntry(String title, String channel, String content, Drawable image, String action) {
        this.title = title;
        this.channel = channel;
        this.content = content;
        this.image = image;
        this.action = action;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getValue() {
        return this.value;
    }
}
