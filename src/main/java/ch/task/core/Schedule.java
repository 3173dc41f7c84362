package ch.task.core;

public final class Schedule extends ClientMarker {

    private String label;
    private int day;
    private int month;
    private Integer year;
    private String zone;

    private Schedule(StateRegistry r, String label, int day, int month, Integer year,
        String zone, boolean checkType)
        throws IllegalArgumentException {

        super(r);
        if (checkType) {
            switch (EnumIndexMap.ordinalMap[r.ordinal()]) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    if (!StateRegistry.debug)
                        break;
                default:
                    throw new IllegalArgumentException(Schedule.messages[2] + r.getLabel());
            }
        }
        if (label == null)
            throw new IllegalArgumentException(Schedule.messages[5]);
        if (month <= 0 || month > 12)
            throw new IllegalArgumentException(Schedule.messages[4]);
        if (day <= 0)
            throw new IllegalArgumentException(Schedule.messages[3]);
        this.label = label;
        this.day = day;
        this.month = month;
        this.year = year;
        this.zone = zone;
    }

    public Schedule(StateRegistry r, String label, int day, int month, Integer year,
        String zone)
        throws IllegalArgumentException {

        this(r, label, day, month, year, zone, true);
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException {

        return copy();
    }

    public String describe() {

        int i = getState().getLength();
        return (i > 0) ? String.format(String.format(Schedule.messages[0], Integer.valueOf(i)),
            year) : null;
    }

    public Schedule copy() {

        return (Schedule)super.createCopy();
    }

    ArticleDraft createState(NamePair container) {

        return new ConnectedState(getState(), container.getFirst(),
            container.getSecond(), day, month, zone);
    }

    void validate() {

        if (getState().getLength() > 0 && year == null)
            throw new IllegalArgumentException(Schedule.messages[1]);
    }

    @Override
    public ClientMarker createCopy() {

        return copy();
    }

    public int getDay() {

        return day;
    }

    public String getLabel() {

        return label;
    }

    public int getMonth() {

        return month;
    }

    private static final String[] messages;

    // Decodes the XOR-obfuscated message table.
    static {
        String[] decoded = new String[6];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        String[] result;
        outer:
        do {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase = length != 1 ? 1 : 0;
            do {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    do {
                        buffer[pos] = (char)(buffer[pos] ^ (keyIndex % 5 != 0 ? keyIndex % 5 != 1 ? keyIndex % 5 != 2 ? keyIndex % 5 != 3 ? 93 : 126 : 86 : 30 : 5));
                        keyIndex++;
                        pos++;
                    } while (length == 0);
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue outer;
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            slot = 4;
                            encoded = "";
                            stage = 3;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            slot = 5;
                            encoded = "";
                            stage = 4;
                            continue outer;
                        case 4:
                            decoded[slot] = value;
                            result = decoded;
                            break outer;
                    }
                }
                phase = 0;
            } while (true);
        } while (true);
        messages = result;
    }
}
