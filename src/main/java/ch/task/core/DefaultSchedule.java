package ch.task.core;

public class DefaultSchedule extends SessionException {

    public DefaultSchedule() {

        super(DefaultSchedule.DEFAULT_LABEL, -1, StateRegistry.DEFAULT);
    }

    private static final String DEFAULT_LABEL;

    // Decodes the XOR-obfuscated label.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = chars;
                do {
                    buffer[pos] = (char)(buffer[pos] ^ (keyIndex % 5 != 0 ? keyIndex % 5 != 1 ? keyIndex % 5 != 2 ? keyIndex % 5 != 3 ? 78 : 6 : 116 : 53 : 83));
                    keyIndex++;
                    pos++;
                } while (length == 0);
            } while (length > pos);
        }
        DEFAULT_LABEL = new String(chars).intern();
    }
}
