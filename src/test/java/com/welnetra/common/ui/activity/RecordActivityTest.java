/*
 * Robolectric tests drive the recordings and cloud-photo screens against CloudServer records
 * seeded per test, then check what MediaNative was asked to play, which toast showed, or what the
 * server holds afterwards. Each test starts the app in setUp, and tearDown disconnects it from
 * MqttBroker after pending work settles. openRecords and cloudVideo give the logged-in phone a
 * camera and today's cloud clips, and they must run after logIn because both write under that
 * phone. The TF-card and photo tests reach their screens by tapping through DeviceInfoActivity
 * instead.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaNative;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.fragment.CameraRecordFragment;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** Adds a camera to the logged-in account and opens its recordings as DeviceInfoActivity.openRecordPage does. */
    static RecordActivity openRecords(String phone, String deviceId, Object... fields) {
        Map<String, Object> camera = new HashMap<>();
        camera.put("device_id", deviceId);
        camera.put("device_name", "Cam " + deviceId);
        camera.put("device_type", "Q2");
        // fields are read as key/value pairs, so ("video", 1, "tried", 0) puts video=1 and
        // tried=0. They go in after the defaults and so can override them. An odd count throws at
        // fields[i + 1], and a non-String key throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            camera.put((String) fields[i], fields[i + 1]);
        }
        // The map that addDevice returns becomes the CameraInfo bean handed to the screen, so the
        // screen sees the device exactly as the server stored it.
        CameraInfo bean = MapUtils.toBean(CloudServer.addDevice(phone, camera), CameraInfo.class);
        Intent intent = new Intent().putExtra("intent_bean", bean).putExtra("intent_type", 1).putExtra("is_pet", false);
        return open(RecordActivity.class, intent);
    }

    static void cloudVideo(String phone, String deviceId, String from, String to) {
        Map<String, Object> video = new HashMap<>();
        video.put("device_id", deviceId);
        // Start and end are built from today's date plus a time of day, so the clips land on the
        // day the recordings screen opens on.
        video.put("start_time", DateUtils.toTimestamp(DateUtils.getToday() + " " + from));
        video.put("end_time", DateUtils.toTimestamp(DateUtils.getToday() + " " + to));
        CloudServer.addRecord(phone, "device-video", video);
    }

    @Test
    public void D08_playsTheCloudRecordingsOfADay() {
        String phone = "13900001308";
        logIn(phone, "secret1");
        cloudVideo(phone, "CAMD08", "08:00:00", "08:30:00");
        cloudVideo(phone, "CAMD08", "14:00:00", "14:10:00");
        // the camera has cloud storage (video 1): today's recordings are laid on the timeline, the first one plays
        RecordActivity screen = openRecords(phone, "CAMD08", "video", 1, "tried", 0);
        TimeRuleView timeline = screen.findViewById(R.id.video_time_scroll);
        // Play requests are read only after at least one exists, because loading the day's clips
        // and starting playback happen asynchronously.
        waitFor("the first recording", () -> !MediaNative.requests("play").isEmpty());
        // The timeline counts seconds from midnight: 08:00 gives 8 * 3600 = 28800. This shows the
        // earlier of the two clips is the current one.
        assertEquals(8 * 3600, timeline.getCurrentTime());
        // The last play request is the one checked, so any earlier requests do not matter.
        String url = MediaNative.requests("play").get(MediaNative.requests("play").size() - 1).get("file_name");
        long first = DateUtils.toTimestamp(DateUtils.getToday() + " 08:00:00");
        // Only the prefix up to end_time is fixed, tying the URL to this camera and the first
        // clip's start timestamp.
        assertTrue(url, url.startsWith(CloudServer.start() + "/files/cloud-video/CAMD08.m3u8?device_id=CAMD08&start_time=" + first + "&end_time="));

        // a day without recordings
        CameraRecordFragment cloud = (CameraRecordFragment) screen.fragments.get(0);
        // No clip was seeded for 2020-01-01, so choosing that day must end in the no_playblack
        // toast.
        cloud.onDateSelected("2020", "01", "01");
        waitFor("the empty day", () -> screen.getString(R.string.no_playblack).equals(toast()));
    }

    @Test
    public void D08_opensTheTfCardInfoAfterGoingBackToTheTfPage() {
        // the camera screen (as Home's tile opens it) > its records button
        DeviceInfoActivity camera = DeviceInfoActivityTest.openCamera("13900001346", "CAMD08T", "Q2");
        // Index 3 of the control bar is the records button, which opens RecordActivity.
        DeviceInfoActivityTest.tap(camera.navCtrlBar, 3);
        RecordActivity screen = waitForScreen(RecordActivity.class);
        tap(screen, R.id.fragment_rb_right);
        // The camera has no TF files on the server, so opening the right tab shows the tf_no_file
        // toast.
        waitFor("the TF card's files", () -> screen.getString(R.string.tf_no_file).equals(toast()));
        // to the cloud page and back: the TF info button is there again and opens the card's info
        tap(screen, R.id.fragment_rb_left);
        tap(screen, R.id.fragment_rb_right);
        // The TF info button has to be shown again after switching tabs away and back, before it
        // is tapped.
        assertTrue(screen.findViewById(R.id.NavBar_RightText11).isShown());
        tap(screen, R.id.NavBar_RightText11);
        waitForScreen(TFInfoActivity.class);
    }

    @Test
    public void D11_showsTheCloudPhotosByDay() throws Exception {
        String phone = "13900001311";
        logIn(phone, "secret1");
        String server = CloudServer.start();
        // The photos are seeded out of date order: two on 12-10 and one on 12-09.
        String[][] photos = {{"2026-12-10 09:00:00", "c.jpg"}, {"2026-12-10 08:00:00", "b.jpg"}, {"2026-12-09 20:00:00", "a.jpg"}};
        for (String[] photo : photos) {
            Map<String, Object> media = new HashMap<>();
            media.put("device_id", "CAMD11");
            media.put("create_time", photo[0]);
            media.put("url", server + "/files/photos/" + photo[1]);
            CloudServer.addRecord(phone, "media", media);
        }
        // the camera screen (as Home's tile opens it) > its photo button, for a TMC1
        DeviceInfoActivityTest.tap(DeviceInfoActivityTest.show(phone, "CAMD11", "TMC1").bottomBar, 2);
        CloudPhotosActivity screen = waitForScreen(CloudPhotosActivity.class);
        RecyclerView grid = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_view)).getRecyclerView();
        // a heading for each day over its photos
        waitFor("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        // The grid's texts are exactly the two day headings, newest day first.
        List<String> days = texts(grid);
        assertEquals(Arrays.asList("12月10日", "12月09日"), days);
        // The order is heading 12-10 (0), c.jpg at 09:00 (1), b.jpg at 08:00 (2), heading 12-09
        // (3), a.jpg (4). Child 2 is therefore b.jpg, as the next assertion expects.
        AppHarness.tap(grid.getChildAt(2).findViewById(R.id.item_view));
        PhotosActivity photo = waitForScreen(PhotosActivity.class);
        assertEquals(server + "/files/photos/b.jpg", ((Map<?, ?>) photo.getIntent().getSerializableExtra("ITEM_DATA")).get("url"));
        assertEquals(screen.getString(R.string.photos), ((android.widget.TextView) photo.findViewById(R.id.NavBar_Title)).getText().toString());
        // deleting it (confirmed) deletes it at the server and closes the screen
        tap(photo, R.id.iv_delete);
        tap(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor("the photo closed", photo::isFinishing);
        // Three photos minus the one deleted leaves two media records.
        assertEquals(2, CloudServer.records(phone, "media").size());
    }
}
