/*
 * Kind 3 task carrying a text and two flags, with no behaviour of its own.
 */
package app.task;

public final class ServiceFlagTask extends BackgroundTask {

    public final boolean first;
    public final String text;
    public final boolean second;

    /**
     * Argument order: text comes before both flags, and first comes before second.
     */
    public ServiceFlagTask(String name, String text, boolean first, boolean second) {
        super(name, 3);
        this.first = first;
        this.text = text;
        this.second = second;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isFirst() {
        return this.first;
    }

    public final boolean isSecond() {
        return this.second;
    }
}
