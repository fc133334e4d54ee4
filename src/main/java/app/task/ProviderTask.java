/*
 * Carries a provider string as a kind 4 task with no behaviour of its own.
 */
package app.task;

public final class ProviderTask extends BackgroundTask {

    public final String provider;

    public ProviderTask(String name, String provider) {
        super(name, 4);
        this.provider = provider;
    }

    public final String getProvider() {
        return this.provider;
    }
}
