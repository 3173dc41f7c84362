package ch.task.core;

class EnumIndexMap {

    static final int[] ordinalMap;

    static {
        ordinalMap = new int[StateRegistry.values().length];
        try {
            ordinalMap[StateRegistry.STANDARD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.EXTENDED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.PREMIUM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.BASIC.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.CLASSIC.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.BUSINESS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[StateRegistry.CORPORATE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
