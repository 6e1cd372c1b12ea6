package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.galsania.avlib.basemedia.MediaNative;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.listener.JsBridge;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.avlib.player.SmallVideoPlayer;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.avlib.player.GridPlayerLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /**
     * Every camera gets an id, a name "Cam " + id and a type. The extra key/value fields are added
     * afterwards, so they can override those.
     */
    static CameraInfo camera(String phone, String deviceId, String type, Object... fields) {
        Map<String, Object> camera = map("device_id", deviceId, "device_name", "Cam " + deviceId, "device_type", type);
        camera.putAll(map(fields));
        return MapUtils.toBean(CloudServer.addDevice(phone, camera), CameraInfo.class);
    }

    /**
     * Puts the bytes on the stub server, which must answer 200. Returns the absolute URL that the
     * app will fetch.
     */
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
        // Five bytes: the download check below finds the saved clip by a length of 5.
        String first = upload("/files/alarm/CAMD09-1.mp4", new byte[]{1, 2, 3, 4, 5});
        CloudServer.addRecord(phone, "alarm-video", map("device_id", "CAMD09", "type", "MOVE", "video_url", first,
                "create_time", today + " 09:15:00", "duration", "10s"));
        CloudServer.addRecord(phone, "alarm-video", map("device_id", "CAMD09", "type", "CRY",
                "video_url", upload("/files/alarm/CAMD09-2.mp4", new byte[]{6, 7}), "create_time", today + " 10:20:00", "duration", "8s"));
        CloudServer.addRecord(phone, "photo", map("device_id", "CAMD09", "url", CloudServer.start() + "/files/photos/p1.jpg", "create_time", today + " 09:15:01"));
        // the camera has the cloud alarm service: as the camera screen's message button opens it
        EventMessageActivity screen = open(EventMessageActivity.class, new Intent().putExtra("intent_bean", camera(phone, "CAMD09", "QT2", "alarm", 1)));
        View clips = screen.fragments.get(0).getView();
        // Two alarm records give the count "2" followed by the num_video text.
        waitFor("the clips", () -> texts(clips).contains("2" + screen.getString(R.string.num_video)));
        // Each clip is labelled with its time and its type: MOVE reads as move detection, CRY as
        // cry detection.
        assertTrue(texts(clips).toString(), texts(clips).containsAll(java.util.Arrays.asList("09:15:00-" + screen.getString(R.string.move_detection),
                "10:20:00-" + screen.getString(R.string.cry_detection))));
        // The first clip plays by itself. It is matched by the URL that was uploaded.
        waitFor("the first clip to play", () -> MediaNative.requests("play").stream().anyMatch(r -> first.equals(r.get("file_name"))));
        // the clip is downloaded into the phone's videos
        tap(clips.findViewById(R.id.video_player).findViewById(R.id.VideoPlayer_download));
        waitFor("the download", () -> { // its toast is lost when the download ends before the screen takes the service
            // listFiles returns null when the directory does not exist.
            File[] kept = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES)).listFiles((dir, name) -> name.endsWith(".mp4"));
            return kept != null && java.util.Arrays.stream(kept).anyMatch(f -> f.length() == 5);
        });
        // the photos tab: the camera's photos by day, one opens
        tap(screen, R.id.fragment_rb_right);
        RecyclerView photos = ((UniversalRVWithPullToRefresh) screen.fragments.get(1).getView().findViewById(R.id.recycle_view)).getRecyclerView();
        // The one photo yields two rows, and the second of them holds item_view.
        waitFor("the photos", () -> photos.getChildCount() == 2);
        tap(photos.getChildAt(1).findViewById(R.id.item_view));
        PhotosActivity photo = waitForScreen(PhotosActivity.class);
        assertEquals(CloudServer.start() + "/files/photos/p1.jpg", ((Map<?, ?>) photo.getIntent().getSerializableExtra("ITEM_DATA")).get("url"));
    }

    /**
     * Three bytes, dated by the modification time that the album groups and sorts by.
     */
    static File keep(String dir, String name, long modified) throws Exception {
        File file = new File(FileUtils.getDirectory(dir), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    /**
     * findViewByPosition returns null until that position is laid out, so wait for it.
     */
    static View itemAt(RecyclerView list, int position) {
        waitFor("the list's items", () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void D10_viewsSharesAndDeletesAlbumMedia() throws Exception {
        HomeActivity home = logIn("13900001310", "secret1");
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours, so this photo falls on the day before.
        File older = keep(Environment.DIRECTORY_PICTURES, "older.jpg", now - 86400000L);
        File newer = keep(Environment.DIRECTORY_PICTURES, "newer.jpg", now);
        File clip = keep(Environment.DIRECTORY_MOVIES, "clip1.mp4", now);
        // the phone's media framework reads the recording's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        keep(Environment.DIRECTORY_MOVIES, "clip1.jpg", now);
        // the "mine" tab's album entry
        tap(home, R.id.radio_button_2);
        tap(home.findViewById(R.id.nav_view).findViewById(R.id.radio_button_0));
        ProfileActivity album = waitForScreen(ProfileActivity.class);
        RecyclerView photos = (RecyclerView) album.fragments.get(0).getView().findViewById(R.id.recycler_view);
        // a heading for each day over its photos, the newest first
        assertEquals(4, photos.getAdapter().getItemCount());
        List<String> days = java.util.Arrays.asList(DateUtils.format(now, "yyyy年MM月dd日"), DateUtils.format(now - 86400000L, "yyyy年MM月dd日"));
        // Only the headings carry text, with today's first.
        waitFor("the days " + days, () -> texts(photos).equals(days));
        // Position 1 is the first photo under today's heading, which is newer.jpg.
        tap(itemAt(photos, 1));
        PhotosActivity photo = waitForScreen(PhotosActivity.class);
        assertEquals("newer.jpg", ((TextView) photo.findViewById(R.id.NavBar_Title)).getText().toString());
        // sharing needs WeChat on the phone
        tap(photo, R.id.iv_forward);
        waitFor("the refusal", () -> "2008 app not installed".equals(toast()));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = SHARE_MEDIA.WEIXIN.getAppPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // Counted first, so the share this tap makes is the one that gets checked.
        int before = ShareAction.lastShares().size();
        tap(photo, R.id.iv_forward);
        waitFor("the share", () -> ShareAction.lastShares().size() > before);
        ShareAction.Shared shared = ShareAction.lastShares().get(ShareAction.lastShares().size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals(newer.getAbsolutePath(), shared.media.toUrl());
        // deleting it removes the file and leaves the other day's photo
        tap(photo, R.id.iv_delete);
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForScreen(ProfileActivity.class);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Today's heading goes with its photo; the older day's heading and photo remain.
        assertEquals(2, photos.getAdapter().getItemCount());
        // the videos tab plays a kept recording
        tap(album, R.id.fragment_rb_right);
        View videos = album.fragments.get(1).getView();
        waitFor("the recording", () -> item(videos, "00:01:05") != null);
        tap(item(videos, "00:01:05"));
        VideoActivity video = waitForScreen(VideoActivity.class);
        assertEquals("clip1.mp4", ((TextView) video.findViewById(R.id.NavBar_Title)).getText().toString());
    }

    @Test
    public void D12_listsABaseStationsCamerasAndOpensOne() {
        String phone = "13900001312";
        logIn(phone, "secret1");
        CameraInfo station = camera(phone, "STAD12", "S1");
        // beat_status "1" and "0" give the online and offline labels checked below.
        CloudServer.addRecord(phone, "station-camera", map("station_id", "STAD12", "device_id", "CAMD12A", "device_type", "Q2", "name", "Porch", "beat_status", "1"));
        CloudServer.addRecord(phone, "station-camera", map("station_id", "STAD12", "device_id", "CAMD12B", "device_type", "Q2", "name", "Garden", "beat_status", "0"));
        // This camera belongs to another station and must not be listed.
        CloudServer.addRecord(phone, "station-camera", map("station_id", "OTHER", "device_id", "CAMD12C", "device_type", "Q2", "name", "Elsewhere"));
        // as the home screen's S1 tile opens it
        StationCameraListActivity list = open(StationCameraListActivity.class, new Intent().putExtra("intent_string", station));
        waitFor("the cameras", () -> texts(list).contains("Garden"));
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Porch", list.getString(R.string.camera_online), list.getString(R.string.camera_offline))));
        assertFalse(texts(list).contains("Elsewhere"));
        // Garden is the second record, CAMD12B.
        tap(item(list.getWindow().getDecorView(), "Garden").findViewById(R.id.camera_list_item));
        DeviceInfoActivity camera = waitForScreen(DeviceInfoActivity.class);
        assertEquals("CAMD12B", camera.camera.getCameraId());
    }

    @Test
    public void D14_watchesTheHomesCamerasSideBySide() {
        String phone = "13900001314";
        logIn(phone, "secret1");
        // Five cameras: the grid shows four, and the fifth goes to the side list.
        for (String id : new String[]{"CAMD14A", "CAMD14B", "CAMD14C", "CAMD14D", "CAMD14E"}) {
            camera(phone, id, "Q2");
        }
        // an orphan screen: it asks the server for the default home's cameras itself
        MultiScreenActivity screen = open(MultiScreenActivity.class, new Intent());
        ViewGroup grid = screen.findViewById(R.id.drag_layout);
        waitFor("four players", () -> grid.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            SmallVideoPlayer player = (SmallVideoPlayer) grid.getChildAt(i);
            waitFor("the stream of " + player.getCamera().getCameraId(), player::getIsPlaying);
        }
        List<String> streams = new java.util.ArrayList<>();
        MediaNative.requests("jclink_mobile_add_stream").forEach(r -> streams.add(r.get("device_id")));
        assertTrue(streams.toString(), streams.containsAll(java.util.Arrays.asList("CAMD14A", "CAMD14B", "CAMD14C", "CAMD14D")));
        // The fifth camera gets no stream while it is off the grid.
        assertFalse(streams.contains("CAMD14E"));
        // the fifth camera waits in the side list
        RecyclerView side = screen.findViewById(R.id.recycler_view);
        assertEquals(1, side.getAdapter().getItemCount());
        // dragging the first window onto the second swaps them; leaving sends the order
        screen.onItemMove(0, 1);
        screen.onBackPressed();
        // The order is saved when leaving, so wait until the swapped camera comes first.
        waitFor("the new order", () -> "CAMD14B".equals(CloudServer.records(phone, "device").get(0).get("device_id")));
        List<String> order = new java.util.ArrayList<>();
        CloudServer.records(phone, "device").forEach(d -> order.add((String) d.get("device_id")));
        // Only the first two swap; E stays last after the grid's four.
        assertEquals(java.util.Arrays.asList("CAMD14B", "CAMD14A", "CAMD14C", "CAMD14D", "CAMD14E"), order);
        // the grid screen: the cameras it is given, base stations left out, up to four on a page
        java.util.ArrayList<CameraInfo> given = new java.util.ArrayList<>(java.util.Arrays.asList(camera(phone, "STAD14", "S1"),
                camera(phone, "CAMD14F", "Q2"), camera(phone, "CAMD14G", "Q2")));
        // Streams already requested are skipped, so only this screen's streams are counted.
        int before = MediaNative.requests("jclink_mobile_add_stream").size();
        DeviceInfoGridActivity grid2 = open(DeviceInfoGridActivity.class, new Intent().putExtra("intent_bean", given));
        waitFor("the two streams", () -> MediaNative.requests("jclink_mobile_add_stream").size() >= before + 2);
        List<String> gridStreams = new java.util.ArrayList<>();
        MediaNative.requests("jclink_mobile_add_stream").subList(before, MediaNative.requests("jclink_mobile_add_stream").size())
                .forEach(r -> gridStreams.add(r.get("device_id")));
        assertTrue(gridStreams.toString(), gridStreams.containsAll(java.util.Arrays.asList("CAMD14F", "CAMD14G")) && !gridStreams.contains("STAD14"));
        // Two cameras fit on one page of at most four.
        assertEquals(1, ((GridPlayerLayout) grid2.findViewById(R.id.NVRInfo_PlayerLayout)).getPageNumber());
    }

    /** The items a list holds (its load-more footer left out). */
    private static int shown(RecyclerView list) {
        // getItemCount would also count the footer.
        return ((com.norbenia.projectframe.base.adapter.RecyclerAdapter<?>) list.getAdapter()).getData().size();
    }

    @Test
    public void D15_browsesACamerasScreenshots() {
        String phone = "13900001315";
        logIn(phone, "secret1");
        String server = CloudServer.start();
        for (String name : new String[]{"s1.jpg", "s2.jpg", "s3.jpg", "s4.jpg"}) {
            // s3.jpg belongs to another device, so CAMD15 has three screenshots.
            CloudServer.addRecord(phone, "screen-shot", map("mac_id", name.equals("s3.jpg") ? "OTHER" : "CAMD15", "shot_id", "shot-" + name,
                    "url", server + "/files/shots/" + name));
        }
        // an orphan screen, opened with the device id its siblings pass
        ScreenShotImageActivity shots = open(ScreenShotImageActivity.class, new Intent().putExtra("intent_string", "CAMD15"));
        RecyclerView grid = ((UniversalRVWithPullToRefresh) shots.findViewById(R.id.recycleView)).getRecyclerView();
        waitFor("the screenshots", () -> grid.getAdapter() != null && shown(grid) == 3);
        // the generated layout leaves the grid no room: lay it out on a phone's screen
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is the second screenshot, hence "2 of 3".
        tap(grid.getLayoutManager().findViewByPosition(1));
        ScreenShotPreviewActivity preview = waitForScreen(ScreenShotPreviewActivity.class);
        assertEquals(preview.getString(R.string.preview_num, 2, 3), ((TextView) preview.findViewById(R.id.preview_num)).getText().toString());

        tap(preview, R.id.NavBar_RightText); // deletes the one shown: the next takes its place
        waitFor("the screenshot deleted", () -> CloudServer.records(phone, "screen-shot").size() == 3);
        // The position stays at 2 and the total drops to 2.
        waitFor("the next one shown", () -> preview.getString(R.string.preview_num, 2, 2).equals(((TextView) preview.findViewById(R.id.preview_num)).getText().toString()));
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.preview_flipper);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount()); // the deleted one's page is gone
        tap(preview, R.id.NavBar_LeftFirst);
        // The grid reloads when the preview closes.
        waitFor("the grid reloaded", () -> shown(grid) == 2);

        tap(shots, R.id.NavBar_RightText); // choose
        tap(shots, R.id.all_tv);
        tap(shots, R.id.del_tv);
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Select-all deletes both remaining CAMD15 shots, leaving only the other device's.
        waitFor("the picked screenshots deleted", () -> CloudServer.records(phone, "screen-shot").size() == 1);
        assertEquals("OTHER", CloudServer.records(phone, "screen-shot").get(0).get("mac_id"));
        waitFor("the empty list shown", () -> texts(shots).contains(shots.getString(R.string.no_data_tips)));
    }

    @Test
    public void D15_opensAnNvrsScreenAndItsSettings() {
        String phone = "13900001316";
        logIn(phone, "secret1");
        // an orphan screen, opened with the camera under intent_string as its code reads it
        NVRInfoActivity nvr = open(NVRInfoActivity.class, new Intent().putExtra("intent_string", camera(phone, "NVRD15", "Q2")));
        assertTrue(texts(nvr).contains(nvr.getString(R.string.device_play)));
        // its channels never come: ActionHandler.onAction does nothing, so no player is set up
        assertEquals(0, ((ViewGroup) nvr.findViewById(R.id.NVRInfo_PlayerLayout)).getChildCount());
        tap(nvr, R.id.NavBar_RightFirst);
        CameraSettingsActivity settings = waitForScreen(CameraSettingsActivity.class);
        assertEquals("NVRD15", ((CameraInfo) settings.getIntent().getSerializableExtra("intent_bean")).getCameraId());
        // without a camera it closes at once
        assertTrue(open(NVRInfoActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void D15_showsTheEventPlayerFullScreenAndBack() {
        logIn("13900001317", "secret1");
        // an orphan screen: its code reads the camera's type under "typeId" and is handed no clip to play
        EventVideoActivity event = open(EventVideoActivity.class, new Intent().putExtra("typeId", "Q2"));
        assertTrue(texts(event).contains(event.getString(R.string.camera_event)));
        VideoPlayer player = event.findViewById(R.id.event_player);
        assertEquals("Q2", player.getCameraType());
        tap(player.findViewById(R.id.VideoPlayer_FullScreen));
        assertTrue(player.isFullScream());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, event.getRequestedOrientation());
        // back leaves full screen first, then the screen
        event.onBackPressed();
        assertFalse(player.isFullScream());
        assertFalse(event.isFinishing());
        event.onBackPressed();
        assertTrue(event.isFinishing());
    }

    @Test
    public void D15_buysCloudStorageOnThePayPage() {
        String phone = "13900001318";
        logIn(phone, "secret1");
        // an orphan screen, opened with the camera and page type its code reads
        CameraCouldServiceActivity cloud = open(CameraCouldServiceActivity.class,
                new Intent().putExtra("intent_bean", camera(phone, "CAMD15P", "Q2")).putExtra("intent_type", "2"));
        CustomWebView page = cloud.findViewById(R.id.custom_web);
        // Page type "2" loads the buy-and-pay page, and the bridge reports the same type.
        assertEquals(CloudServer.start() + "/h5/buy-pay-page", shadowOf((WebView) page).getLastLoadedUrl());
        JsBridge js = (JsBridge) shadowOf((WebView) page).getJavascriptInterface("JSInterface");
        assertEquals(2, js.getType());
        // the page pays with Alipay: the first payment is cancelled (the code reports it as failed) and the screen stays, the second is paid and closes it
        PackageInfo alipay = new PackageInfo();
        // The Alipay app must be installed for a payment to be attempted.
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        js.toPay("CLOUD-1", "cloud plan", "ALI");
        waitFor("the failure", () -> cloud.getString(R.string.pay_fail).equals(toast()));
        assertFalse(cloud.isFinishing());
        // Only the next payment gets this result; the one before it had none set.
        PayTask.setNextResult("9000");
        js.toPay("CLOUD-2", "cloud plan", "ALI");
        waitFor("the payment", cloud::isFinishing);
        assertEquals(cloud.getString(R.string.pay_success), toast());
        List<Map<String, Object>> orders = CloudServer.records(phone, "order");
        // The cancelled order is stored first, so the paid one is at index 1. "ALI" is stored as
        // "alipay".
        assertEquals("CLOUD-2|cloud plan|alipay", orders.get(1).get("order_no") + "|" + orders.get(1).get("subject") + "|" + orders.get(1).get("pay_type"));
    }

    @Test
    public void D15_opensTheNetworkResetGuideOfAnOfflineCamera() {
        String phone = "13900001319";
        logIn(phone, "secret1");
        // Each camera type has its own guide: Q2 opens the html page, I9M the other.
        String[][] cases = {{"Q2", "/h5/add-device-sound-html?type=Q2"}, {"I9M", "/h5/add-device-sound-page?type=I9M"}};
        for (String[] c : cases) {
            // an orphan screen, opened with the camera under intent_bean as its code reads it
            CameraOfflineHelpActivity help = open(CameraOfflineHelpActivity.class, new Intent().putExtra("intent_bean", camera(phone, "CAMD15" + c[0], c[0])));
            TextView text = help.findViewById(R.id.help_tv);
            assertTrue(text.getText().toString().endsWith(help.getString(R.string.camera_offline_help_2)));
            // the "reconfigure network" link at its end
            android.text.Spanned shown = (android.text.Spanned) text.getText();
            // The first clickable span is the reconfigure link.
            shown.getSpans(0, shown.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
            BrowserActivity guide = waitForScreen(BrowserActivity.class);
            assertEquals(CloudServer.start() + c[1], shadowOf((WebView) guide.findViewById(R.id.Browser_WV)).getLastLoadedUrl());
            assertEquals("CAMD15" + c[0], guide.getIntent().getStringExtra("intent_device_Id"));
            // Closed so that the next round's waitForScreen finds a new guide rather than this
            // one.
            guide.finish();
        }
    }
}
