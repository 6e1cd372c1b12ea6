/*
 * An enum of session status codes, 0 to 7, plus UNRECOGNIZED(-1), implementing protobuf's
 * Internal.EnumLite so that getNumber gives each constant's number. forNumber maps a number back
 * to its constant and returns null for any number outside 0 to 7, so callers must handle null
 * rather than expect UNRECOGNIZED.
 */
package e;

import com.google.protobuf.Internal;

public enum Status implements Internal.EnumLite {
    Success(0),
    InvalidSecScheme(1),
    InvalidProto(2),
    TooManySessions(3),
    InvalidArgument(4),
    InternalError(5),
    CryptoError(6),
    InvalidSession(7),
    UNRECOGNIZED(-1);

    private final int value;

    public static Status forNumber(int value) {
        switch (value) {
            case 0:
                return Success;
            case 1:
                return InvalidSecScheme;
            case 2:
                return InvalidProto;
            case 3:
                return TooManySessions;
            case 4:
                return InvalidArgument;
            case 5:
                return InternalError;
            case 6:
                return CryptoError;
            case 7:
                return InvalidSession;
            default:
                // -1 also lands here, so forNumber(UNRECOGNIZED.getNumber()) returns null.
                return null;
        }
    }

    @Override
    public final int getNumber() {
        return this.value;
    }

    private Status(int value) {
        this.value = value;
    }
}
