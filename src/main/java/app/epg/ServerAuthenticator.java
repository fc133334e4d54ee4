/*
 * Answers java.net.Authenticator challenges with the stored user and password once per arming.
 * Mode 0 checks and clears basicAuthUsed on the owning Enigma2Connection. Any other mode checks
 * and clears credentialsPending on the owner, cast to XtreamProvider.
 */
package app.epg;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class ServerAuthenticator extends Authenticator {

    /**
     * Any value other than 0 requires the owner to be an XtreamProvider, or the cast in
     * getPasswordAuthentication throws ClassCastException.
     */
    public final int mode;
    public final Enigma2Connection owner;
    public final String user;
    public final String password;

    public ServerAuthenticator(Enigma2Connection owner, String user, String password, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.user = user;
        this.password = password;
    }

    // Credentials are handed out only while the owner's flag is set; the flag is cleared on use
    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        int mode = this.mode;
        String user = this.user;
        String password = this.password;
        PasswordAuthentication authentication = null;
        Enigma2Connection owner = this.owner;
        switch (mode) {
            case 0:
                if (owner.basicAuthUsed) {
                    owner.basicAuthUsed = false;
                    return new PasswordAuthentication(user, password.toCharArray());
                }
                break;

            default:
                XtreamProvider provider = (XtreamProvider) owner;
                if (provider.credentialsPending) {
                    provider.credentialsPending = false;
                    return new PasswordAuthentication(user, password.toCharArray());
                }
        }

        // Null tells the platform that no credentials are available, so a second challenge is not
        // answered with the same pair.
        return authentication;
    }
}
