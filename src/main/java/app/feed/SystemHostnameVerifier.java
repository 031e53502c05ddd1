package app.feed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hands every hostname check to the default verifier that was in place when this instance was
 * built.
 */
final class SystemHostnameVerifier
implements HostnameVerifier
{
  // Captured at construction so that installing this verifier as default does not recurse.
  private final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  public final boolean verify(String hostname, SSLSession session)
  {
    return this.systemVerifier.verify(hostname, session);
  }
}
