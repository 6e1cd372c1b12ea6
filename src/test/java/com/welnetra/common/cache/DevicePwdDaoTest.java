package com.welnetra.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.SecurityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Camera passwords kept per signed-in user in SQLite: default password, the "changed" flag, removal. */
@RunWith(RobolectricTestRunner.class)
public class DevicePwdDaoTest {

    @Test
    public void passwordsArePerUser() {
        // The DAO scopes rows by the "user_id" in ProjectContext.security, so a fresh store is
        // installed first.
        ProjectContext.security = new SecurityStore(RuntimeEnvironment.getApplication());
        ProjectContext.security.putString("user_id", "u1");
        DevicePwdDao dao = new DevicePwdDao(RuntimeEnvironment.getApplication());
        // Saving with an empty password stores "123456", isChangePwd 0 and isFirst 1.
        dao.saveDevice("", "CAM1", "", 0);
        Map<String, Object> saved = dao.getByDeviceId("CAM1");
        assertEquals("123456", saved.get("devicePwd"));
        assertEquals(0, saved.get("isChangePwd"));
        assertEquals(1, saved.get("isFirst"));

        // Setting changePwdColumn to "1" updates the password and the changed flag together.
        assertTrue(dao.updateDeviceField("CAM1", "secret", dao.changePwdColumn, "1"));
        saved = dao.getByDeviceId("CAM1");
        assertEquals("secret", saved.get("devicePwd"));
        assertEquals(1, saved.get("isChangePwd"));
        assertEquals(1, dao.getAll().size());

        // Under another user, nothing of u1's rows shows through exists, getByDeviceId or getAll.
        ProjectContext.security.putString("user_id", "u2");
        assertFalse(dao.exists("CAM1"));
        assertNull(dao.getByDeviceId("CAM1"));
        assertTrue(dao.getAll().isEmpty());

        ProjectContext.security.putString("user_id", "u1");
        dao.deleteByDeviceId("CAM1");
        assertFalse(dao.exists("CAM1"));
    }
}
