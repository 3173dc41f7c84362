/*
 * Builds a formatted ratio description: the static block decodes one format pattern and five
 * labels at class load, and formatRatio stitches those labels around computed ratio values before
 * passing the result to String.format.
 */
package app.net;

/**
 * Various utilities to format data.
 */
public final class FormatUtils {

  /**
   * Labels that will be used to display various info.
   */
  private static final String[] labels;

  private static final String format;

  static {
    final String[] decoded = new String[5];
    String formatValue = null;
    int index = 0;
    String source = "";
    // Starting at state 4 makes the first decoded value the format pattern; the default case then
    // fills labels 0 through 4 in order, and state 3 ends the loop.
    int state = 4;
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
                key = 64;
                break;
              case 1:
                key = 113;
                break;
              case 2:
                key = 15;
                break;
              case 3:
                key = 28;
                break;
              default:
                key = 30;
                break;
            }
            // Each char is XORed once with the key picked by its index modulo 5; for example,
            // index 7 takes the case 2 key because 7 % 5 = 2.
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
              break decoding;
            case 4:
              formatValue = value;
              source = "";
              state = -1;
              continue decoding;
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
    labels = decoded;
    format = formatValue;
  }

  /**
   * Generates a formatted string describing the ratio of the second value to the first.
   * @param thanks first value.
   * @param downloads second value.
   * @param text original text.
   * @return formatted description.
   */
  public static String formatRatio(final float thanks, final float downloads, final String text) {
    String result = text;
    // Zero, negative or NaN thanks skip the division and leave the original text as the result.
    if (thanks > 0) {
      final float ratio = downloads / thanks;
      // Clamped from below: a ratio of 0.5 gives 1.5, while a ratio of 3 stays 3.
      final float balanced = Math.max(ratio, 1.5F);
      // Clamped from above: thanks 4 and downloads 2 give a ratio of 0.5, which stays 0.5, while
      // downloads 8 give a ratio of 2 but an optimum of 0.5.
      final float optimum = Math.min(ratio, 0.5F);
      result = labels[3] + thanks
      + labels[1] + optimum + labels[4] + ratio + labels[2] + balanced;
      if (text != null) {
        result += labels[0] + text;
      }
      // When the shared Config flag is set, the computed description is dropped and the original
      // text is used instead.
      if (Config.enabled) {
        result = text;
      }
    }
    return String.format(format, result, result);
  }
}
