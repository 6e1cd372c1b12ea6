package com.welnetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnetra.common.bean.CameraInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BLE lock users/records kept as JSON text, request lists sent as JSON arrays, a shared camera carried as bytes. */
@RunWith(RobolectricTestRunner.class)
public class ListCodecTest {

    @Test
    public void listsRoundTripThroughJsonText() throws Exception {
        // The second element is plain text, not JSON; both kinds of string come back exactly as
        // given.
        List<String> users = Arrays.asList("{\"id\":1,\"name\":\"Tom\"}", "2");
        String text = ListCodec.encode(users);
        assertEquals(users, ListCodec.decode(text));
        // Empty or unparsable text gives an empty list, not null and not an exception.
        assertTrue(ListCodec.decode("").isEmpty());
        assertTrue(ListCodec.decode("not json").isEmpty());

        Map<String, Object> sync = new HashMap<>();
        sync.put("device_id", "D1");
        sync.put("cycle", Arrays.asList("1", "3"));
        // A map inside the list is written as a JSON object, and its list value as a nested array.
        JSONObject first = new JSONArray(ListCodec.encode(Arrays.asList(sync, 5))).getJSONObject(0);
        assertEquals("D1", first.getString("device_id"));
        assertEquals("3", first.getJSONArray("cycle").getString(1));

        // The names pair with the values in the order given.
        JSONObject fields = new JSONObject(ListCodec.encodeFields(new String[]{"AdminKey", "Address"}, "0A0B", "AA:BB"));
        assertEquals("AA:BB", fields.getString("Address"));
    }

    @Test
    public void sharedCameraBytesDecodeBack() throws Exception {
        CameraInfo camera = new CameraInfo();
        camera.setCameraId("C100");
        camera.setCameraName("Door");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(camera);
        CameraInfo decoded = (CameraInfo) ListCodec.decode(bytes.toByteArray());
        assertEquals("C100", decoded.getCameraId());
        assertEquals("Door", decoded.getCameraName());
        // Bytes that are not a serialized object give null instead of throwing.
        assertNull(ListCodec.decode(new byte[]{1, 2, 3}));
    }
}
