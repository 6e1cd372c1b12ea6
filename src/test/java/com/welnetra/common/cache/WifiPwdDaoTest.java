package com.welnetra.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi passwords the provisioning screens remember, in the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class WifiPwdDaoTest {

    @Test
    public void savesReplacesAndKeepsTwenty() {
        WifiPwdDao dao = new WifiPwdDao(RuntimeEnvironment.getApplication());
        // An unknown name gives "", not null.
        assertEquals("", dao.getPassword("dao-home"));
        dao.savePassword("dao-home", "pw1");
        dao.savePassword("dao-office", "pw2");
        // The check is against the count so far, not a fixed number. Saving an existing name
        // replaces its row instead of adding one.
        int count = dao.getAll().size();
        dao.savePassword("dao-home", "pw3");
        assertEquals("pw3", dao.getPassword("dao-home"));
        assertEquals(count, dao.getAll().size());
        // The argument order is the password first, then the name.
        assertTrue(dao.updatePassword("pw4", "dao-office"));
        assertEquals("pw4", dao.getPassword("dao-office"));

        // Whatever the starting count, 22 more saves leave exactly 20 rows.
        for (int i = 0; i < 22; i++) {
            dao.savePassword("net" + i, "p" + i);
        }
        assertEquals(20, dao.getAll().size());
    }
}
