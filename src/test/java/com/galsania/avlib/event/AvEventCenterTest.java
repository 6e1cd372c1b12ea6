package com.galsania.avlib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.model.TfCardInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * AvEventCenter is a single shared instance. The listener is added and removed around each test so
 * one test's events never land in another test's list.
 */
@RunWith(RobolectricTestRunner.class)
public class AvEventCenterTest {
    private final List<Envelope> received = new ArrayList<>();
    private final EventDispatcher.EventListener listener = received::add;

    @Before
    public void setUp() {
        AvEventCenter.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        AvEventCenter.getInstance().removeListener(listener);
    }

    /**
     * device_id becomes the envelope title, play_id its message and event its code. The remaining
     * fields are parsed according to the event.
     */
    private static String header(String event, String fields) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><head><device_id>CAM01</device_id><play_id>7</play_id>"
                + "<event>" + event + "</event>" + fields + "</head>";
    }

    @Test
    public void nativeHeadersArriveOnTheMainLooperAsParsedEnvelopes() {
        AvEventCenter center = AvEventCenter.getInstance();
        center.dispatchHeader(header("8195", "<link_handle>4711</link_handle><type>6</type>"), 0, null, 0, 0, 0);
        center.dispatchHeader(header("12308", "<JSON>{\"device_id\":\"CAM01\",\"current_page\":\"2\",\"channel\":\"0\","
                + "\"tf_file_list\":[{\"file_name\":\"a.mp4\",\"file_start_time\":\"1600000000\",\"file_end_time\":1600000060,\"file_type\":1},"
                + "{\"file_name\":\"b.mp4\",\"file_start_time\":\"1600000100\"}]}</JSON>"), 0, null, 0, 0, 0);
        center.dispatchHeader(header("12309", "<JSON>{\"have_file_list\":[\"2020-09-13\",\"2020-09-14\"]}</JSON>"), 0, null, 0, 0, 0);
        center.dispatchHeader(header("8193", "<type>4</type>"), 0, null, 0, 0, 0);
        // dispatchHeader only posts to the main looper. Nothing arrives until the looper is idled,
        // and envelopes then arrive in dispatch order.
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(4, received.size());

        Envelope link = received.get(0);
        assertEquals(8195, (int) link.getCode());
        assertEquals("CAM01", link.getTitle());
        assertEquals("7", link.getMessage());
        StreamSession session = (StreamSession) link.getPayload();
        assertEquals(4711L, session.getLinkHandle());
        assertTrue(session.isOnline());

        List<RecordFile> files = (List<RecordFile>) received.get(1).getPayload();
        assertEquals(2, files.size());
        assertEquals("a.mp4", files.get(0).getFileName());
        // Times may arrive as strings or numbers, and both become longs. device_id and
        // current_page from the outer JSON are copied into every file.
        assertEquals(1600000000L, files.get(0).getStartTime());
        assertEquals(1600000060L, files.get(0).getEndTime());
        // The numeric file_type 1 is stored as the text "1".
        assertEquals("1", files.get(0).getRecordType());
        // A missing file_end_time reads as 0.
        assertEquals(0L, files.get(1).getEndTime());
        assertEquals("CAM01", files.get(1).getDeviceId());
        assertEquals(2, files.get(1).getPage());

        assertEquals("[2020-09-13, 2020-09-14]", received.get(2).getPayload().toString());
        // For event 8193 the payload is the parsed type as an Integer.
        assertEquals(4, received.get(3).getPayload());
    }

    @Test
    public void tfCardListsAndAnsweringRepliesAreParsed() {
        AvEventCenter center = AvEventCenter.getInstance();
        center.postTfList("{\"device_id\":\"CAM02\",\"tf_list\":[{\"tf_total_size\":\"32768\",\"tf_free_size\":\"1024\",\"tf_status\":\"1\"}]}", 0, 0, 0);
        center.postAnsweringStatus("topic", "{\"ACTION\":\"REPLY_TO_ANSWERING_STATUS\",\"VALUE\":{\"device_id\":\"CAM02\",\"state\":1}}");
        // Only ACTION REPLY_TO_ANSWERING_STATUS produces an envelope, so three posts yield two
        // events.
        center.postAnsweringStatus("topic", "{\"ACTION\":\"OTHER\",\"state\":1}");
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());

        TfCardInfo card = ((List<TfCardInfo>) received.get(0).getPayload()).get(0);
        assertEquals(770, (int) received.get(0).getCode());
        assertEquals("CAM02", card.getDeviceId());
        assertEquals("32768", card.getTfTotalSize());
        assertEquals("1024", card.getTfFreeSize());
        // A card without tf_id gets "0".
        assertEquals("0", card.getTfId());

        assertEquals(883, (int) received.get(1).getCode());
        assertEquals("CAM02", received.get(1).getTitle());
    }
}
