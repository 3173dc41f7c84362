package app.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * {@link javax.net.ssl.X509TrustManager} which validates specific public keys hashes.
 */
final class PinningTrustManager implements X509TrustManager {
  /**
   * Strings used by this class, decoded once when the class loads.
   */
  private static final String[] strings;
  /**
   * Original trust manager.
   */
  final X509TrustManager delegate;
  /**
   * List of pins for authentication.
   */
  final List pins;

  static {
    final String[] decoded = new String[2];
    String source = "";
    int state = -1;
    int index = 0;
    decoding:
    while (true) {
      final char[] chars = source.toCharArray();
      final int length = chars.length;
      int pos;
      int phase;
      if (length == 1) {
        pos = 0;
        phase = 0;
      } else {
        pos = 0;
        phase = 1;
      }
      while (true) {
        if (phase == 0) {
          // Each char is XORed with a five-value repeating key.
          int keyPos = pos;
          char[] target = chars;
          while (true) {
            final char c = target[pos];
            int key;
            switch (keyPos % 5) {
              case 0:
                key = 107;
                break;
              case 1:
                key = 44;
                break;
              case 2:
                key = 16;
                break;
              case 3:
                key = 19;
                break;
              default:
                key = 59;
                break;
            }
            target[pos] = (char) (key ^ c);
            pos = keyPos + 1;
            if (length != 0) {
              break;
            }
            target = chars;
            keyPos = pos;
            pos = length;
          }
          phase = 1;
          continue;
        }
        if (length <= pos) {
          final String value = new String(chars).intern();
          switch (state) {
            case 0:
              decoded[index] = value;
              break decoding;
            default:
              decoded[index] = value;
              source = "";
              index = 1;
              state = 0;
              continue decoding;
          }
        }
        phase = 0;
      }
    }
    strings = decoded;
  }

  /**
   * Creates a new instance for the specified delegate with only certificates matching the specified pins trusted.
   * @param delegate X509TrustManager to delegate to.
   * @param pins List of pins as {@code byte[]}.
   */
  PinningTrustManager(final X509TrustManager delegate, final List pins) {
    this.delegate = delegate;
    this.pins = pins;
  }

  @Override
  public void checkClientTrusted(final X509Certificate[] chain, final String authType) {}

  @Override
  public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    final boolean enabled = Config.enabled;
    // First validate on our delegate.
    delegate.checkServerTrusted(chain, authType);

    boolean valid = false;
    for (final X509Certificate certificate : chain) {
      final byte[] spki = CertPinner.publicKeyHash(certificate);
      final StringBuilder builder = new StringBuilder();
      if (enabled) {
        break;
      }
      for (final byte b : spki) {
        builder.append(String.format(strings[1], b));
      }
      for (final Object pin : pins) {
        if (Arrays.equals((byte[]) pin, spki)) {
          valid = true;
        }
      }
      if (valid) {
        break;
      }
    }

    if (!valid) {
      throw new CertificateException(strings[0]);
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return null;
  }
}
