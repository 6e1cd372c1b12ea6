package com.norbenia.projectframe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbenia.projectframe.annotation.Field;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    public static class Device {
        @Field("device_id")
        private String id;
        /**
         * The keys are tried in order, and the second is used only when the first is absent.
         */
        @Field({"online", "device_status"})
        private String online;
        @Field("group_num")
        private int groupNum;
        @Field("start")
        private long start;
        @Field("owner")
        private Owner owner;
        private String tag = "local";
    }

    public static class Owner {
        @Field("user_id")
        int userId;
    }

    /**
     * The three devices cover text-to-int, double-to-int, an unparsable number, a nested object
     * and the alternate key.
     */
    private static final String REPLY = "{\"code\":200,\"msg\":\"ok\",\"share_home\":1,\"price\":\"12.5\",\"empty\":null,"
            + "\"data\":[{\"device_id\":\"C01\",\"online\":\"1\",\"group_num\":\"3\",\"start\":1700000000,\"owner\":{\"user_id\":7}},"
            + "{\"device_id\":\"C02\",\"device_status\":0,\"group_num\":2.0,\"tag\":\"server\"},"
            + "{\"device_id\":\"C03\",\"group_num\":\"x\"}],"
            + "\"info\":{\"name\":\"home\",\"rooms\":[\"a\",\"b\"]}}";

    @Test
    public void readsServerReplyValues() throws Exception {
        Map<String, Object> reply = JsonUtil.toMap(REPLY);
        // numbers come back as text, so callers can compare with "1" or parse them
        assertEquals("200", MapUtils.getString(reply, "code"));
        assertEquals("1", MapUtils.getString(reply, "share_home"));
        assertEquals("12.5", MapUtils.getString(reply, "price"));
        // absent keys, JSON null and null maps never give null
        assertEquals("", MapUtils.getString(reply, "missing"));
        assertEquals("", MapUtils.getString(reply, "empty"));
        assertEquals("", MapUtils.getString(null, "code"));
        assertTrue(MapUtils.getList(reply, "missing").isEmpty());
        // A key holding the wrong type (text here, an array below) gives an empty result instead
        // of a cast error.
        assertTrue(MapUtils.getList(reply, "msg").isEmpty());
        assertTrue(MapUtils.getMap(reply, "missing").isEmpty());
        assertTrue(MapUtils.getMap(reply, "data").isEmpty());
        // nested objects and arrays
        Map<String, Object> info = MapUtils.getMap(reply, "info");
        assertEquals("home", MapUtils.getString(info, "name"));
        // JSON arrays come back as lists that keep their element order.
        List<String> rooms = MapUtils.getList(info, "rooms");
        assertEquals("b", rooms.get(1));
        ArrayList<Map<String, Object>> data = MapUtils.getList(reply, "data");
        assertEquals(3, data.size());
        assertEquals("C02", MapUtils.getString(data.get(1), "device_id"));
        // empty text gives an empty map, bad text throws for the caller's catch
        assertTrue(JsonUtil.toMap("").isEmpty());
        try {
            JsonUtil.toMap("<html>");
            fail("bad JSON must throw");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void mapsListsOfMapsToBeansThroughField() throws Exception {
        Map<String, Object> reply = JsonUtil.toMap(REPLY);
        // Each map in the array becomes a new Device through its @Field keys.
        ArrayList<Device> devices = MapUtils.getList(reply, "data", Device.class);
        assertEquals(3, devices.size());
        Device first = devices.get(0);
        assertEquals("C01", first.id);
        assertEquals("1", first.online);
        assertEquals(3, first.groupNum);            // "3" -> int
        assertEquals(1700000000L, first.start);
        assertEquals(7, first.owner.userId);        // nested object -> bean
        assertEquals("local", first.tag);           // fields without @Field keep their value
        Device second = devices.get(1);
        assertEquals("0", second.online);           // second key of @Field({...}) when the first is absent
        assertEquals(2, second.groupNum);           // 2.0 -> int
        // An absent nested object leaves the field null.
        assertNull(second.owner);
        assertEquals("local", second.tag);
        Device third = devices.get(2);
        // Neither @Field key is present, so the field stays null.
        assertNull(third.online);
        assertEquals(0, third.groupNum);            // unparsable number keeps the default
        assertTrue(MapUtils.getList(reply, "missing", Device.class).isEmpty());
        Device one = MapUtils.getObject(JsonUtil.toMap("{\"data\":{\"device_id\":\"C09\"}}"), "data", Device.class);
        assertEquals("C09", one.id);
        // A missing key gives an empty bean, not null.
        assertNull(MapUtils.getObject(reply, "missing", Device.class).id);
    }
}
