package e;

import com.google.protobuf.Internal;

public enum SecurityScheme implements Internal.EnumLite {
    SecScheme0(0),
    SecScheme1(1),
    /**
     * UNRECOGNIZED carries -1, but forNumber never returns it, so callers get null for unknown
     * numbers, including -1.
     */
    UNRECOGNIZED(-1);
    
    public static final int SecScheme0_VALUE = 0;
    public static final int SecScheme1_VALUE = 1;
    /**
     * Handed out by internalGetValueMap and delegates to forNumber, so only 0 and 1 resolve to
     * constants; any other number yields null.
     */
    private static final Internal.EnumLiteMap<SecurityScheme> VALUE_MAP = new Internal.EnumLiteMap<SecurityScheme>() {
        @Override
        public SecurityScheme findValueByNumber(int number) {
            return SecurityScheme.forNumber(number);
        }
    };
    private final int value;

    /**
     * For example, 1 gives SecScheme1, while 2 or -1 reach the default branch and give null.
     */
    public static SecurityScheme forNumber(int value) {
        switch (value) {
            case 0:
                return SecScheme0;
            case 1:
                return SecScheme1;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<SecurityScheme> internalGetValueMap() {
        return VALUE_MAP;
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED reports -1 here rather than throwing.
        return this.value;
    }

    @Deprecated
    public static SecurityScheme valueOf(int value) {
        return forNumber(value);
    }

    private SecurityScheme(int value) {
        this.value = value;
    }
}
