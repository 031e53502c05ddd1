/*
 * Implements an X509 trust manager that hands every check to the platform's default X509 trust
 * manager, looked up once when each instance is built. If no such manager can be obtained, both
 * trust checks throw CertificateException and the accepted issuer list is empty, so a failed
 * lookup rejects every chain.
 */
package app.feed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager
implements X509TrustManager
{
  private final X509TrustManager systemManager = findSystemManager();

  // Looks up the platform's default trust manager.
  private static X509TrustManager findSystemManager()
  {
    try
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store.
      factory.init((KeyStore)null);
      // The first X509TrustManager in the factory's list is used, and other manager types are
      // skipped.
      for (TrustManager manager : factory.getTrustManagers())
        if (manager instanceof X509TrustManager)
          return (X509TrustManager)manager;
    }
    catch (GeneralSecurityException ignored)
    {
    }
    // Null when the lookup throws or no X509 manager exists; each method below checks for this.
    return null;
  }

  public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    if (this.systemManager == null)
      throw new CertificateException("No system trust manager");
    this.systemManager.checkClientTrusted(chain, authType);
  }

  public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    if (this.systemManager == null)
      throw new CertificateException("No system trust manager");
    this.systemManager.checkServerTrusted(chain, authType);
  }

  public final X509Certificate[] getAcceptedIssuers()
  {
    if (this.systemManager == null)
      return new X509Certificate[0];
    return this.systemManager.getAcceptedIssuers();
  }
}
