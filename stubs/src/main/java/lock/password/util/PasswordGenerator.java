// Stand-in for the vendor lock SDK's offline password generator: derives a numeric code (up to 10 digits) from the admin password and the validity (HMAC-SHA256).
package lock.password.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PasswordGenerator {
    private static final BigInteger TEN_DIGITS = BigInteger.TEN.pow(10);
    private static final PasswordGenerator INSTANCE = new PasswordGenerator();

    public static PasswordGenerator getInstance() {
        return INSTANCE;
    }

    private String generate(String adminPwd, String message) {
        if (adminPwd == null || adminPwd.isEmpty()) {
            throw new IllegalArgumentException("admin password is empty");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(adminPwd.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).mod(TEN_DIGITS).toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A code valid from startSeconds (epoch seconds). */
    public String generateByTime(String adminPwd, long startSeconds) {
        return generate(adminPwd, "time:" + startSeconds);
    }

    /** A code valid on one day. */
    public String generateByDate(String adminPwd, int year, int month, int day) throws Exception {
        return generate(adminPwd, "date:" + year + "-" + month + "-" + day);
    }

    /** A code valid in a daily period between two dates. */
    public String generateByRange(String adminPwd, int periodIndex, int y1, int m1, int d1, int y2, int m2, int d2)
            throws Exception {
        if (y1 * 10000 + m1 * 100 + d1 > y2 * 10000 + m2 * 100 + d2) {
            throw new IllegalArgumentException("start date after end date");
        }
        return generate(adminPwd, "range:" + periodIndex + ":" + y1 + "-" + m1 + "-" + d1 + ":" + y2 + "-" + m2 + "-" + d2);
    }

    /** A code valid for a number of openings. */
    public String generateByCount(String adminPwd, int count) throws Exception {
        if (count <= 0) {
            throw new IllegalArgumentException("count must be positive");
        }
        return generate(adminPwd, "count:" + count);
    }
}
