package ch.task.core;

/**
 * Payment method types, each with the provider's method code (label) and the length of its card
 * verification value (0 when the method has none). DEFAULT stands for any method without a type
 * of its own.
 */
public enum StateRegistry {

    STANDARD("VIS", 3),
    EXTENDED("ECA", 3),
    PREMIUM("AMX", 4),
    BASIC("DIN", 3),
    CLASSIC("JCB", 3),
    BUSINESS("DIS", 3),
    CORPORATE("PFC", 0),
    DEFAULT("", 0);

    public static boolean debug;

    private final String label;
    private final int length;

    StateRegistry(String label, int length) {

        this.label = label;
        this.length = length;
    }

    public String getLabel() {

        return label;
    }

    public int getLength() {

        return length;
    }

    /**
     * The type for a method code; DEFAULT for a code of no known type.
     */
    public static StateRegistry fromCode(String code) {

        for (StateRegistry registry : values()) {
            if (registry != DEFAULT && registry.label.equalsIgnoreCase(code))
                return registry;
        }
        return DEFAULT;
    }
}
