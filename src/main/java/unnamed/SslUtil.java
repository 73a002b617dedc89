/*
 * Builds a TLS SSLSocketFactory whose trust manager is a TrustAllManager. That manager sends every
 * check to the platform's default X509TrustManager. AllowAllHostnameVerifier likewise hands each
 * decision to HttpsURLConnection's default hostname verifier. The trust manager created for the
 * factory is also kept in a static field.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {

    /**
     * Returns null if the SSLContext lookup or init throws, so callers must handle a null factory.
     * Each call replaces the static trustManager with a new instance.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            trustManager = new SslUtil.TrustAllManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    public static class AllowAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The result is whatever the default hostname verifier decides for this hostname and
            // session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public static class TrustAllManager implements X509TrustManager {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // If no default trust manager can be found, an empty issuer list is returned instead
            // of throwing.
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Throws CertificateException when the default manager rejects the chain or cannot be
            // obtained.
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain is accepted only when the system default trust manager accepts it for this
            // authType.
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        /**
         * Creates a factory for the default algorithm and inits it with a null KeyStore, which
         * makes it use the system default trust store. It returns the first X509TrustManager
         * found. Factory errors are wrapped in CertificateException, so callers see one exception
         * type. A new factory is built on every call.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }

    private static TrustAllManager trustManager;
}
