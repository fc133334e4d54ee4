/*
 * Carries an email address and a subject for a contact request as a kind 4 task; it overrides no
 * hook, so execute and broadcastFinish do nothing.
 */
package app.task;

public final class ContactTask extends BackgroundTask {
    public final String email;
    public final String subject;

    public ContactTask(String name, String email, String subject) {
        super(name, 4);
        this.email = email;
        this.subject = subject;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getEmail() {
        return this.email;
    }
}
