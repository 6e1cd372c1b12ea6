package com.welnetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbenia.projectframe.base.ProjectContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Setting a gesture password (two equal drawings), checking it, the 5-attempt limit and the expiry. */
@RunWith(RobolectricTestRunner.class)
public class GestureHelperTest {
    private static final List<Integer> PATTERN = Arrays.asList(0, 1, 2, 5, 8);

    @Before
    public void setUp() {
        ProjectContext.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void setupNeedsTwoEqualDrawingsOfFourPoints() {
        GestureHelper setup = new GestureHelper();
        // Three points are too few to count as a drawing.
        setup.feedPattern(Arrays.asList(0, 1, 2));
        assertFalse(setup.isPatternValid());
        setup.feedPattern(PATTERN);
        assertTrue(setup.isPatternValid());
        assertFalse(setup.isVerified());
        // A second drawing that differs from the first is rejected and nothing is saved.
        setup.feedPattern(Arrays.asList(0, 1, 2, 5));
        assertFalse(setup.isPatternValid());
        assertFalse(PreferenceStore.getBoolean("gesture_flg"));

        // After a mismatch, setup starts over and needs two more equal drawings.
        setup.feedPattern(PATTERN);
        setup.feedPattern(PATTERN);
        assertTrue(setup.isVerified());
        assertTrue(PreferenceStore.getBoolean("gesture_flg"));

        // A fresh helper checks against the saved pattern.
        GestureHelper check = new GestureHelper();
        check.checkPattern(PATTERN);
        assertTrue(check.isPatternValid());
        assertTrue(check.isVerified());
    }

    @Test
    public void fiveWrongDrawingsExhaustTheAttempts() {
        GestureHelper setup = new GestureHelper();
        setup.feedPattern(PATTERN);
        setup.feedPattern(PATTERN);

        GestureHelper check = new GestureHelper();
        for (int i = 1; i <= 4; i++) {
            check.checkPattern(Arrays.asList(8, 7, 6, 3));
            assertFalse(check.isPatternValid());
            assertFalse(check.isAttemptsExhausted());
            // The message counts the remaining tries: 4 after the first wrong drawing, down to 1
            // after the fourth.
            assertEquals("密码错误，还可以再输入" + (5 - i) + "次", check.getMessage());
        }
        // The fifth wrong drawing uses up the attempts, even though it has only three points.
        check.checkPattern(Arrays.asList(8, 7, 6));
        assertTrue(check.isAttemptsExhausted());
        assertFalse(check.isVerified());

        GestureHelper noPassword = new GestureHelper();
        // Once the stored pattern is cleared, even the correct drawing is rejected.
        PreferenceStore.putString("gesture_pwd_key", "");
        noPassword.checkPattern(PATTERN);
        assertFalse(noPassword.isPatternValid());
    }

    @Test
    public void expiresAfterTheTimeSetAtLogin() {
        GestureHelper helper = new GestureHelper();
        assertFalse(helper.isExpired());
        long loginTime = helper.getTime();
        // getTime is now plus VALID_TIME; the minute of slack covers the time the test takes to
        // run.
        assertTrue(loginTime > System.currentTimeMillis() + GestureHelper.VALID_TIME - 60_000);
        PreferenceStore.putGestureTime(loginTime);
        assertFalse(helper.isExpired());
        // A time just one millisecond in the past already counts as expired.
        PreferenceStore.putGestureTime(System.currentTimeMillis() - 1);
        assertTrue(helper.isExpired());
    }
}
