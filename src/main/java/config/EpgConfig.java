/*
 * Trust decision for TLS connections. A server chain is first checked by the platform's default
 * trust manager. When that check fails, ignoreCerts accepts the chain outright; otherwise a trust
 * manager built from an optional key-store file in the app's private directory gets a second
 * check. Client checks and the accepted issuers come from the platform manager alone. The hostname
 * verifier wrapper reads ignoreCerts on every call.
 */
package config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The app's trust manager for HTTPS to the receiver: a certificate passes when the system trusts it,
 * when it is in the app's own key store (keyStoreDir/keyStoreFile in the app's private files), or
 * when the user chose to ignore certificate errors (ignoreCerts, preference "ignore_certs").
 */
public final class EpgConfig implements X509TrustManager {
    /**
     * Both static names must be set before the constructor runs, since they form the directory and
     * file name of the key store.
     */
    public static String keyStoreDir;
    public static String keyStoreFile;
    public boolean ignoreCerts;
    public final X509TrustManager systemTrust;
    public final X509TrustManager appTrust;

    public EpgConfig(final Context context) throws Exception {
        // A null key store makes the factory fall back to the platform's default trust anchors.
        this.systemTrust = trustManagerFor(null);
        KeyStore appStore = null;
        File file = new File(context.getDir(keyStoreDir, Context.MODE_PRIVATE), keyStoreFile);
        if (file.exists()) {
            appStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(file)) {
                // Passing a null password loads the store without checking its integrity.
                appStore.load(in, null);
            }
        }
        // When the file does not exist, appTrust stays null, and a failed system check is later
        // rethrown unchanged.
        this.appTrust = appStore != null ? trustManagerFor(appStore) : null;
    }

    public static X509TrustManager trustManagerFor(final KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The first X509 manager the factory offers is used. A factory that offers none raises
        // IllegalStateException.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        this.systemTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        try {
            this.systemTrust.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Only a chain the system rejects reaches this branch. With ignoreCerts set it returns
            // at once. Otherwise the app's own store decides, and its CertificateException
            // propagates to the caller.
            if (this.ignoreCerts) {
                return;
            }
            if (this.appTrust == null) {
                throw e;
            }
            this.appTrust.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.systemTrust.getAcceptedIssuers();
    }

    /** Host name check for HTTPS: the given default check, skipped while certificate errors are ignored. */
    public final HostnameVerifier hostnameVerifier(final HostnameVerifier defaultVerifier) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(final String hostname, final SSLSession session) {
                // ignoreCerts is read at each verification, so changing the field also affects
                // verifiers that were handed out earlier.
                return EpgConfig.this.ignoreCerts || defaultVerifier.verify(hostname, session);
            }
        };
    }
}
