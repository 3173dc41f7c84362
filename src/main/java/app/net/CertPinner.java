package app.net;

import android.util.Log;

import ch.task.core.ClientMarker;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Enables SSL certificate pinning.
 */
public class CertPinner {

  /**
   * Strings used by this class, decoded once when the class loads.
   */
  private static final String[] strings;

  static {
    final String[] decoded = new String[6];
    int index = 0;
    String source = "";
    int state = -1;
    decoding:
    while (true) {
      final char[] chars = source.toCharArray();
      final int length = chars.length;
      int pos = 0;
      int phase;
      if (length == 1) {
        phase = 0;
      } else {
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
                key = 95;
                break;
              case 1:
                key = 61;
                break;
              case 2:
                key = 101;
                break;
              case 3:
                key = 125;
                break;
              default:
                key = 94;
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
              index = 2;
              source = "";
              state = 1;
              continue decoding;
            case 1:
              decoded[index] = value;
              index = 3;
              source = "";
              state = 2;
              continue decoding;
            case 2:
              decoded[index] = value;
              index = 4;
              source = "";
              state = 3;
              continue decoding;
            case 3:
              decoded[index] = value;
              index = 5;
              source = "";
              state = 4;
              continue decoding;
            case 4:
              decoded[index] = value;
              break decoding;
            default:
              decoded[index] = value;
              index = 1;
              source = "";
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
   * Specify hostname and certificate pins for it. If certificate of the host is not one of the
   * pinned then {@link SSLException} will be thrown.
   * @param url url to get hostname from.
   * @param hexPins bunch of hex-encoded public key hashes.
   * @throws SSLException domain certificate is not in the set of pinned ones.
   * @throws RuntimeException error setting up pinning.
   */
  public static void pinHost(final String url, final String hexPins) throws SSLException, RuntimeException {
    final boolean enabled = Config.enabled;
    try {
      final String host = new URL(url).getHost();
      final List<byte[]> pins = new ArrayList<byte[]>();
      String algorithm = null;
      for (final String pin : hexPins.split("")) {
        if (enabled) {
          algorithm = pin;
          break;
        }
        pins.add(hexToBytes(pin));
        if (enabled) {
          ClientMarker.counter++;
          break;
        }
      }
      if (algorithm == null) {
        algorithm = TrustManagerFactory.getDefaultAlgorithm();
      }
      final TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
      tmf.init((KeyStore) null);
      final TrustManager delegate = tmf.getTrustManagers()[0];
      final TrustManager[] trustManagers = new TrustManager[] {new PinningTrustManager((X509TrustManager) delegate, pins)};
      final SSLContext sslContext = SSLContext.getInstance(strings[3]);
      sslContext.init(null, trustManagers, new SecureRandom());
      final SSLSocketFactory sf = sslContext.getSocketFactory();
      final URLConnection connection = new URL(strings[4] + host + "").openConnection();
      ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
      final InputStream resultInput = connection.getInputStream();
      resultInput.close();
    } catch (final SSLException e) {
      Log.e(strings[0], strings[2] + e.getLocalizedMessage());
      throw e;
    } catch (final Exception e) {
      throw new RuntimeException(strings[1], e);
    }
  }

  /**
   * Converts hex-encoded string to byte array. Every two chars in the input make one byte
   * in the output.
   * @param src Source string.
   * @return Byte array containing decoded hex value.
   */
  private static byte[] hexToBytes(final String src) {
    final boolean enabled = Config.enabled;
    final int length = src.length();
    final byte[] result = new byte[length / 2];
    for (int i = 0; i < length && !enabled; i += 2) {
      result[i / 2] = (byte) ((Character.digit(src.charAt(i), 16) << 4)
                             + Character.digit(src.charAt(i + 1), 16));
    }
    return result;
  }

  /**
   * Generates a hash for the certificate's encoded public key.
   * @param certificate The certificate to generate hash from.
   * @return hash of the public key or null if hash generation failed.
   */
  static byte[] publicKeyHash(final X509Certificate certificate) {
    try {
      final MessageDigest md = MessageDigest.getInstance(strings[5]);
      final byte[] pubKeyData = certificate.getPublicKey().getEncoded();
      final int rsaSize;
      if (pubKeyData.length > 512) {
        rsaSize = 526;
      } else {
        rsaSize = 270;
      }
      if (pubKeyData.length >= rsaSize) {
        md.update(pubKeyData, pubKeyData.length - rsaSize, rsaSize);
        if (Config.enabled) {
          md.update(pubKeyData);
        }
      } else {
        md.update(pubKeyData);
      }
      return md.digest();
    } catch (final Exception e) {
      Log.e(strings[0], e.getLocalizedMessage());
      return null;
    }
  }
}
