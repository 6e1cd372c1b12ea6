package e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class SecurityMessagesTest {

    @Test
    public void requirementsRoundTripWithTheirSchemeAndDefaultsStayOffTheWire() throws Exception {
        SecurityRequirement sec1 = SecurityRequirement.newBuilder()
                .setSecurityScheme(SecurityScheme.SecScheme1)
                .setSecondary(BearerScheme.getDefaultInstance())
                .build();
        byte[] bytes = sec1.toByteArray();
        assertArrayEquals(new byte[]{16, 1, 90, 0}, bytes);
        SecurityRequirement parsed = SecurityRequirement.fromBytes(bytes);
        assertSame(SecurityScheme.SecScheme1, parsed.getSecurityScheme());
        // The scheme case follows which of primary and secondary was set, and agrees with the
        // scheme read back.
        assertEquals(SecurityRequirement.SchemeCase.SEC1, parsed.getSchemeCase());

        SecurityRequirement sec0 = SecurityRequirement.fromBytes(SecurityRequirement.newBuilder()
                .setPrimary(ApiKeyScheme.getDefaultInstance()).build().toByteArray());
        assertSame(SecurityScheme.SecScheme0, sec0.getSecurityScheme());
        assertEquals(SecurityRequirement.SchemeCase.SEC0, sec0.getSchemeCase());
        // An unset message field reads as the shared default instance, not null.
        assertSame(BearerScheme.getDefaultInstance(), sec0.getSecondary());
        // An enum number with no constant parses to UNRECOGNIZED instead of failing.
        assertEquals(SecurityScheme.UNRECOGNIZED, SecurityRequirement.fromBytes(new byte[]{16, 9}).getSecurityScheme());

        // a status of Success (0) is not written; data is field 3
        SecurityMessage message = SecurityMessage.parser().parseFrom(new byte[]{8, 0, 26, 2, 'o', 'k'});
        assertEquals(ByteString.copyFromUtf8("ok"), message.getData());
        assertArrayEquals(new byte[]{26, 2, 'o', 'k'}, message.toByteArray());
        assertEquals(Status.InvalidSession, Status.forNumber(7));
    }
}
