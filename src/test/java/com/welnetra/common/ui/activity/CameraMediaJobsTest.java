package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaNative;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Camera media screens reached from the camera screen and the home screen: event messages, album, station cameras, split view. */
@RunWith(RobolectricTestRunner.class)
public class CameraMediaJobsTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    static CameraInfo camera(String phone, String deviceId, String type, Object... fields) {
        Map<String, Object> camera = map("device_id", deviceId, "device_name", "Cam " + deviceId, "device_type", type);
        camera.putAll(map(fields));
        return MapUtils.toBean(CloudServer.addDevice(phone, camera), CameraInfo.class);
    }

    static String upload(String path, byte[] body) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(CloudServer.start() + path).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, put.getResponseCode());
        return CloudServer.start() + path;
    }

    @Test
    public void D09_showsEventClipsAndPhotos() throws Exception {
        String phone = "13900001309";
        logIn(phone, "secret1");
        String today = DateUtils.getToday();
        String first = upload("/files/alarm/CAMD09-1.mp4", new byte[]{1, 2, 3, 4, 5});
        CloudServer.addRecord(phone, "alarm-video", map("device_id", "CAMD09", "type", "MOVE", "video_url", first,
                "create_time", today + " 09:15:00", "duration", "10s"));
        CloudServer.addRecord(phone, "alarm-video", map("device_id", "CAMD09", "type", "CRY",
                "video_url", upload("/files/alarm/CAMD09-2.mp4", new byte[]{6, 7}), "create_time", today + " 10:20:00", "duration", "8s"));
        CloudServer.addRecord(phone, "photo", map("device_id", "CAMD09", "url", CloudServer.start() + "/files/photos/p1.jpg", "create_time", today + " 09:15:01"));
        // the camera has the cloud alarm service: as the camera screen's message button opens it
        EventMessageActivity screen = open(EventMessageActivity.class, new Intent().putExtra("intent_bean", camera(phone, "CAMD09", "QT2", "alarm", 1)));
        View clips = screen.fragments.get(0).getView();
        waitFor("the clips", () -> texts(clips).contains("2" + screen.getString(R.string.num_video)));
        assertTrue(texts(clips).toString(), texts(clips).containsAll(java.util.Arrays.asList("09:15:00-" + screen.getString(R.string.move_detection),
                "10:20:00-" + screen.getString(R.string.cry_detection))));
        waitFor("the first clip to play", () -> MediaNative.requests("play").stream().anyMatch(r -> first.equals(r.get("file_name"))));
        // the clip is downloaded into the phone's videos
        tap(clips.findViewById(R.id.video_player).findViewById(R.id.VideoPlayer_download));
        waitFor("the download", () -> screen.getString(R.string.Events_download_completed).equals(toast()));
        File[] kept = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES)).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertTrue(kept != null && java.util.Arrays.stream(kept).anyMatch(f -> f.length() == 5));
        // the photos tab: the camera's photos by day, one opens
        tap(screen, R.id.fragment_rb_right);
        RecyclerView photos = ((UniversalRVWithPullToRefresh) screen.fragments.get(1).getView().findViewById(R.id.recycle_view)).getRecyclerView();
        waitFor("the photos", () -> photos.getChildCount() == 2);
        tap(photos.getChildAt(1).findViewById(R.id.item_view));
        PhotosActivity photo = waitForScreen(PhotosActivity.class);
        assertEquals(CloudServer.start() + "/files/photos/p1.jpg", ((Map<?, ?>) photo.getIntent().getSerializableExtra("ITEM_DATA")).get("url"));
    }
}
