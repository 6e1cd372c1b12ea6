package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static long phones = 13800000100L;
    private String phone;
    private String token;

    @Before
    public void setUp() {
        AppHarness.startApp();
        phone = String.valueOf(phones++);
        token = AppHarness.token(phone, "secret1");
    }

    private void device(String id, String name, String type, String online) {
        api(token, "POST", "/api/device", "{\"device_id\":\"" + id + "\",\"device_name\":\"" + name + "\",\"device_type\":\""
                + type + "\",\"online\":\"" + online + "\"}");
    }

    private int room(String name, String... deviceIds) {
        JSONObject group = api(token, "POST", "/api/group-name", "{\"group_name\":\"" + name + "\"}");
        int id = group.optInt("id");
        StringBuilder ids = new StringBuilder();
        for (String deviceId : deviceIds) {
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(deviceId).append('"');
        }
        api(token, "POST", "/api/group/update", "{\"id\":" + id + ",\"new_device_ids\":[" + ids + "]}");
        return id;
    }

    @Test
    public void B01_seesDevicesByGroup() {
        device("C1-0001", "Desk socket", "C1", "1");
        device("Q2-0001", "Porch cam", "Q2", "0");
        room("Living room", "C1-0001");
        HomeActivity home = AppHarness.logIn(phone, "secret1");
        AppHarness.waitFor("device tiles", () -> AppHarness.texts(home).contains("Porch cam"));
        List<String> texts = AppHarness.texts(home);
        assertTrue(texts.toString(), texts.contains("Desk socket") && texts.contains("Living room") && texts.contains("Ungrouped"));
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("All Devices", tabs.getTabAt(0).getText().toString());
        assertEquals("Living room", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        AppHarness.waitFor("the room's devices", () -> !AppHarness.texts(home).contains("Porch cam"));
        assertTrue(AppHarness.texts(home).contains("Desk socket"));
    }
}
