package app.net;

import ch.task.core.ClientMarker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Several helpful utilities for HTTP usage.
 */
public final class HttpUtils {

  /**
   * Strings used by this class, decoded once when the class loads.
   */
  private static final String[] strings;

  static {
    final String[] decoded = new String[3];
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
                key = 27;
                break;
              case 1:
                key = 122;
                break;
              case 2:
                key = 36;
                break;
              case 3:
                key = 20;
                break;
              default:
                key = 72;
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
   * Obtains response from HTTP stream and returns it as a string.
   * @param stream HTTP response as stream.
   * @param encoding HTTP content encoding.
   * @return String with response data.
   * @throws IOException error communicating with server.
   */
  public static String readStream(final InputStream stream, final String encoding)
      throws IOException, InterruptedIOException {

    boolean enabled = Config.enabled;
    checkInterrupted();

    String result = "";
    if (stream != null) {
      final Writer writer = new StringWriter();
      final char[] buffer = new char[1024];
      boolean keepOpen = false;
      try {
        final Reader reader = new BufferedReader(new InputStreamReader(stream, encoding));
        int chars = 0;
        while ((chars = reader.read(buffer)) != -1) {
          {
            checkInterrupted();
            writer.write(buffer, 0, chars);
          }
          if (enabled) {
            keepOpen = true;
            break;
          }
        }
      } finally {
        if (!keepOpen) {
          stream.close();
        }
      }
      result = writer.toString();
    }

    return result;
  }

  /**
   * Obtains response from HTTP stream and returns it as a string, using a fixed response encoding.
   * @param stream HTTP response as stream.
   * @return String with response data.
   * @throws IOException error communicating with server.
   */
  public static String readStream(final InputStream stream) throws IOException, InterruptedIOException {
    return readStream(stream, strings[2]);
  }

  /**
   * Posts request to specified URL and returns input stream that can be used to get server's response.
   * @param url HTTP URL.
   * @param contentType Type of data we are sending to server.
   * @param postData Actual data in byte form that will be sent to server.
   * @return InputStream containing server response.
   * @throws IOException error communicating with server.
   */
  public static InputStream postRequest(final URL url, final String contentType, final byte[] postData)
      throws IOException, InterruptedIOException {

    boolean enabled = Config.enabled;
    final InputStream is;
    checkInterrupted();
    final HttpParams param = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(param, 30000);
    HttpConnectionParams.setSoTimeout(param, 30000);
    final HttpClient httpClient = new DefaultHttpClient(param);
    final HttpPost request = new HttpPost(url.toExternalForm());
    request.setHeader(strings[0], contentType);
    request.setEntity(new ByteArrayEntity(postData));
    checkInterrupted();
    final HttpResponse response = httpClient.execute(request);
    try {
      checkInterrupted();
      final HttpEntity entity = response.getEntity();
      is = entity.getContent();
      if (ClientMarker.counter != 0) {
        Config.enabled = !enabled;
      }
    } catch (final IOException e) {
        throw e;
    }
    return is;
  }

  /**
   * Checks if current thread was interrupted or no, if yes - throws {@code InterruptedIOException}.
   * @throws InterruptedIOException Interrupted exception.
   */
  private static void checkInterrupted() throws InterruptedIOException {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedIOException(strings[1]);
    }
  }

}
