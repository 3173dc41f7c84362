/*
 * Holds a flag shared across the networking classes, plus a private string built once at class
 * load by XORing each char with a key picked by its index modulo 5.
 */
package app.net;

public class Config {
  /**
   * Defaults to false; HttpUtils.postRequest sets it to the inverse of its earlier reading when
   * ClientMarker.counter is nonzero, and the other classes branch on it.
   */
  public static boolean enabled;

  private static final String text;

  static {
    final char[] chars = "".toCharArray();
    final int length = chars.length;
    int pos = 0;
    if (length > pos) {
      do {
        // Each char is XORed with a five-value repeating key.
        int keyPos = pos;
        char[] target = chars;
        while (true) {
          final char c = target[pos];
          int key;
          switch (keyPos % 5) {
            case 0:
              key = 9;
              break;
            case 1:
              key = 121;
              break;
            case 2:
              key = 62;
              break;
            case 3:
              key = 56;
              break;
            default:
              key = 123;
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
      } while (length > pos);
    }
    text = new String(chars).intern();
  }
}
