package com.galsania.avlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.TfCardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMapUtilTest {

    @Test
    public void requestMapsBecomeJsonAndRepliesAreSearchedAtAnyDepth() throws Exception {
        Map<String, Object> value = new HashMap<>();
        value.put("channel", "0");
        value.put("page", 3);
        Map<String, Object> request = new HashMap<>();
        request.put("ACTION", "GET_TF_FILE_LIST");
        request.put("VALUE", value);
        request.put("ids", Arrays.asList("a", "b"));

        // The round trip keeps nested maps, lists and the integer 3 as equal values.
        HashMap<String, Object> back = JsonMapUtil.parseToMap(JsonMapUtil.mapToJsonString(request));
        assertEquals(request, back);
        // Empty input gives an empty map, not an exception.
        assertTrue(JsonMapUtil.parseToMap("").isEmpty());

        HashMap<String, Object> reply = JsonMapUtil.parseToMap(
                "{\"code\":0,\"data\":{\"list\":[{\"x\":1},{\"device\":{\"device_id\":\"CAM9\"}}]}}");
        // getString searches nested maps and lists at any depth and returns numbers as text. A
        // missing key gives "", and a null map gives the default.
        assertEquals("CAM9", MapObjectMapper.getString(reply, "device_id"));
        assertEquals("0", MapObjectMapper.getString(reply, "code"));
        assertEquals("", MapObjectMapper.getString(reply, "missing"));
        assertEquals("none", MapObjectMapper.getStringOrDefault(null, "code", "none"));
        assertEquals(2, MapObjectMapper.getRawList(reply, "list").size());
        // A key that holds no list gives an empty list.
        assertTrue(MapObjectMapper.getRawList(reply, "code").isEmpty());
    }

    @Test
    public void aliasedFieldsAreFilledStrictlyAsTextOrWithTheirOwnType() throws Exception {
        Map<String, Object> card = JsonMapUtil.parseToMap("{\"tf_total_size\":\"64\",\"tf_status\":1,\"unknown\":\"x\"}");
        // toObject fills a field only when the JSON type matches it, and unknown keys are ignored.
        // toObjectStrict turns the number 1 into "1".
        TfCardInfo loose = MapObjectMapper.toObject(card, TfCardInfo.class);
        assertEquals("64", loose.getTfTotalSize());
        assertNull(loose.getTfStatus()); // a number does not go into a text field
        TfCardInfo strict = MapObjectMapper.toObjectStrict(card, TfCardInfo.class);
        assertEquals("1", strict.getTfStatus());

        HashMap<String, Object> list = JsonMapUtil.parseToMap(
                "{\"data\":{\"tf_file_list\":[{\"file_name\":\"a.mp4\",\"file_start_time\":10},{\"file_name\":\"b.mp4\"}]}}");
        // The deep lookup finds the list under "data". Absent fields keep their defaults, and the
        // number 10 fills a long field.
        ArrayList<RecordFile> files = MapObjectMapper.getObjectListDeep(list, "tf_file_list", RecordFile.class);
        assertEquals(2, files.size());
        assertEquals(10L, files.get(0).getStartTime());
        assertEquals("b.mp4", files.get(1).getFileName());
        // A missing list key gives an empty list, not null.
        List<RecordFile> none = MapObjectMapper.getObjectList(list, "other_list", RecordFile.class);
        assertTrue(none.isEmpty());
    }
}
