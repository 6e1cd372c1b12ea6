package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera screen tests. Each account, camera and media session lives only in CloudServer and
 * MediaNative, so a test sets them up through those classes before opening the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        // Drops the app's broker connection, so the next test's startApp does not find one still
        // open.
        MqttBroker.disconnectApp();
    }

    /** Logs in an account that owns the camera and opens it as the home screen's tile does (intent_bean). */
    static DeviceInfoActivity openCamera(String phone, String deviceId, String type, Object... fields) {
        // Every account in these tests uses the same password. Use show instead when the account
        // is already logged in and needs records added before the camera opens, as in D07.
        logIn(phone, "secret1");
        return show(phone, deviceId, type, fields);
    }

    /** Adds the camera to the logged-in account and opens it. */
    static DeviceInfoActivity show(String phone, String deviceId, String type, Object... fields) {
        // The defaults come first, so a pair in fields with the same key replaces them. For
        // example, ("device_type", "X") overrides type.
        Map<String, Object> camera = new HashMap<>();
        camera.put("device_id", deviceId);
        camera.put("device_name", "Cam " + deviceId);
        camera.put("device_type", type);
        // fields are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            camera.put((String) fields[i], fields[i + 1]);
        }
        Map<String, Object> record = CloudServer.addDevice(phone, camera);
        // The record comes back from the server and is turned into a CameraInfo, so the screen
        // gets the bean as intent_bean just as it would from a tile.
        Intent intent = new Intent().putExtra("intent_bean", MapUtils.toBean(record, CameraInfo.class));
        return open(DeviceInfoActivity.class, intent);
    }

    /** Opens a camera whose stream plays (its password is the default one). */
    static DeviceInfoActivity watch(String phone, String deviceId, String type, Object... fields) {
        DeviceInfoActivity screen = openCamera(phone, deviceId, type, fields);
        // This only finishes when the MediaNative device accepts the default password. A camera
        // given its own password (D01) stops at the password dialog instead.
        waitFor("the live picture", () -> screen.videoPlayer.getIsPlaying());
        return screen;
    }

    /** Lets ms pass on the main looper's clock and on the wall clock (the app's click guards read the latter). */
    static void pass(long ms) {
        idleFor(ms);
        try {
            // Real sleep: every pass(600) in tap, press and item costs 600 ms of wall time. An
            // interrupt fails the test rather than being swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void tap(NavView bar, int position) {
        // Positions 0 to 4 only. Any other position throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.radio_button_0, R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3, R.id.radio_button_4};
        // The wait comes before the tap, so two taps in a row are far enough apart that the click
        // guard does not drop the second.
        pass(600);
        AppHarness.tap(bar.findViewById(ids[position]));
        idle();
    }

    static void tap(Activity screen, int id) {
        pass(600);
        click(screen, id);
    }

    static void press(View view, int action) {
        // A touch at (1, 1), inside the view. Down and event time are 0, because the screen only
        // reads the action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    static Object lastAction(String deviceId, String key) {
        // This is the device's latest state on the stub server. The result is null for a key the
        // app has never set.
        return CloudServer.deviceState(deviceId).get(key);
    }

    @Test
    public void D01_watchesLiveVideo() {
        // A password other than the default, so the first stream request is refused.
        MediaNative.device("CAMD01").password = "654321";
        DeviceInfoActivity screen = openCamera("13900001301", "CAMD01", "Q2");
        // the camera refuses the default password: the app asks for the device's own
        waitFor("the password question", () -> dialog() != null);
        Dialog question = dialog();
        // Next with an empty field shows pwd_null and leaves the same dialog open for the second
        // try.
        AppHarness.tap(question.findViewById(R.id.add_camera_next_tv));
        assertEquals(screen.getString(R.string.pwd_null), toast());
        ((EditText) question.findViewById(R.id.add_camera_id_edt)).setText("654321");
        AppHarness.tap(question.findViewById(R.id.add_camera_next_tv));
        waitFor("the live picture", () -> screen.videoPlayer.getIsPlaying());

        List<Map<String, String>> streams = MediaNative.requests("jclink_mobile_add_stream");
        // The last add_stream request is the retry. Earlier ones carried the default password.
        assertEquals("654321", streams.get(streams.size() - 1).get("password"));
        assertEquals("CAMD01", streams.get(streams.size() - 1).get("device_id"));
        assertFalse(texts(screen).contains(screen.getString(R.string.play_tips_2)));
        assertEquals(View.GONE, screen.findViewById(R.id.VideoPlayer_DefaultImage).getVisibility());
        // the password that worked is kept for the next time
        DevicePwdDao passwords = new DevicePwdDao(screen);
        // This is polled, because the password may be stored after the picture is already playing.
        waitFor("the kept password", () -> "654321".equals(MapUtils.getString(passwords.getByDeviceId("CAMD01"), "devicePwd")));
    }

    @Test
    public void D02_turnsTheCamera() {
        // a camera in a usage scene shows the four arrow buttons
        DeviceInfoActivity screen = watch("13900001302", "CAMD02", "Q2", "scene_id", "2");
        View left = screen.findViewById(R.id.iv_cloud_left);
        // A short press sends one start with type 0. A held press, as below, sends type 1.
        press(left, MotionEvent.ACTION_DOWN);
        idleFor(100);
        press(left, MotionEvent.ACTION_UP);
        waitFor("the turn to the left", () -> "SET_PDZ_START".equals(lastAction("CAMD02", "last_action")));
        assertEquals("{type=0, direction=3}", String.valueOf(lastAction("CAMD02", "last_action_value")));
        // held down, the camera keeps turning until the button is let go
        View up = screen.findViewById(R.id.iv_cloud_up);
        // Leaves the click guard time after the previous press.
        pass(600);
        press(up, MotionEvent.ACTION_DOWN);
        // Holding for longer than a second is what turns the press into the continuous type 1
        // turn.
        pass(1100);
        waitFor("the turn upwards", () -> "{type=1, direction=1}".equals(String.valueOf(lastAction("CAMD02", "last_action_value"))));
        press(up, MotionEvent.ACTION_UP);
        waitFor("the stop", () -> "SET_PDZ_STOP".equals(lastAction("CAMD02", "last_action")));
        // a held press that the screen takes back (cancelled) stops the turn as letting go does
        pass(600);
        press(up, MotionEvent.ACTION_DOWN);
        pass(1100);
        waitFor("the second turn upwards", () -> "SET_PDZ_START".equals(lastAction("CAMD02", "last_action")));
        press(up, MotionEvent.ACTION_CANCEL);
        waitFor("the stop after the cancel", () -> "SET_PDZ_STOP".equals(lastAction("CAMD02", "last_action")));
    }

    @Test
    public void D03_talksThroughTheCamera() {
        DeviceInfoActivity screen = watch("13900001303", "CAMD03", "Q2");
        // Bottom bar position 1 is the talk panel.
        tap(screen.bottomBar, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.device_opera_talk).getVisibility());
        tap(screen, R.id.iv_talk);
        assertEquals(screen.getString(R.string.being_talk), ((TextView) screen.findViewById(R.id.tv_start_talk)).getText().toString());
        MediaNative.Device camera = MediaNative.device("CAMD03");
        assertTrue(camera.intercom);
        waitFor("the voice at the camera", () -> camera.audioBytes > 0);
        // The talk timer's text ends in "02" once two seconds have passed.
        waitFor("two seconds of talk", () -> ((TextView) screen.findViewById(R.id.tv_talk_time)).getText().toString().endsWith("02"));
        tap(screen, R.id.iv_talk);
        assertFalse(camera.intercom);
        assertEquals(screen.getString(R.string.open_being_talk), ((TextView) screen.findViewById(R.id.tv_start_talk)).getText().toString());
    }

    @Test
    public void D04_takesSnapshotsAndRecordings() {
        DeviceInfoActivity screen = watch("13900001304", "CAMD04", "Q2");
        File pictures = new File(FileUtils.getDirectory(Environment.DIRECTORY_PICTURES));
        File movies = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES));
        int before = count(pictures, ".jpg");
        // Control bar position 0 takes a snapshot. Position 1 starts and stops a recording.
        tap(screen.navCtrlBar, 0);
        waitFor("the snapshot in the album", () -> count(pictures, ".jpg") == before + 1);

        // sound is off: the app asks before recording; a recording of less than 5 s is not kept
        tap(screen.navCtrlBar, 1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2 s is under the 5 s minimum, so the file is dropped. The 7 s below is over it, so that
        // file is kept.
        idleFor(2000);
        tap(screen.navCtrlBar, 1);
        assertEquals(screen.getString(R.string.VideoPlayer_VideoToShort), toast());
        assertEquals(0, count(movies, ".mp4"));
        tap(screen.navCtrlBar, 1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(7000);
        tap(screen.navCtrlBar, 1);
        assertEquals(screen.getString(R.string.VideoPlayer_VideoAlreadySave), toast());
        assertEquals(1, count(movies, ".mp4"));
    }

    static int count(File dir, String suffix) {
        // File.list returns null for a missing or unreadable directory. That counts as 0.
        String[] names = dir.list((d, name) -> name.endsWith(suffix));
        return names == null ? 0 : names.length;
    }

    @Test
    public void D05_keepsPresetPositions() {
        DeviceInfoActivity screen = watch("13900001305", "CAMD05", "Q2");
        idleFor(10000); // the upload service starts 10 s after the app
        tap(screen.bottomBar, 4);
        RecyclerView list = ((UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycle_view)).getRecyclerView();
        // At first the only row is the add item. It stays last, so getChildCount() - 1 keeps
        // finding it after presets are added.
        waitFor("the add item", () -> list.getChildCount() == 1);
        // adding takes a snapshot for the preset's picture; a preset needs a name
        AppHarness.tap(item(list, list.getChildCount() - 1));
        File pictures = new File(FileUtils.getDirectory(Environment.DIRECTORY_PICTURES));
        // The snapshot leaves the album once it is uploaded, so an empty album means the picture
        // is on the server.
        waitFor("the uploaded picture", () -> count(pictures, ".jpg") == 0);
        // An empty name is refused with edit_location_input, and the name popup stays open for the
        // next save.
        save(screen, "");
        assertEquals(screen.getString(R.string.edit_location_input), toast());
        save(screen, "Door");
        waitFor("the first preset", () -> texts(list).contains("Door"));
        AppHarness.tap(item(list, list.getChildCount() - 1));
        waitFor("the uploaded picture", () -> count(pictures, ".jpg") == 0);
        save(screen, "Window");
        waitFor("the second preset", () -> texts(list).contains("Window"));
        List<Map<String, Object>> presets = CloudServer.records("13900001305", "preset");
        assertEquals(2, presets.size());
        // The preset's picture is stored as a URL under the stub server's /files/Device/pics/.
        assertTrue(String.valueOf(presets.get(1).get("pic")).startsWith(CloudServer.start() + "/files/Device/pics/"));

        // going to a preset
        AppHarness.tap(item(list, 0));
        // The first preset saved is sent to the camera as preset_id 0.
        waitFor("the camera going to the preset", () -> "0".equals(String.valueOf(lastAction("CAMD05", "preset_id"))));
        // renaming and deleting through the item's long press
        item(list, 1).performLongClick();
        AppHarness.tap(dialog().findViewById(R.id.tv_edit));
        save(screen, "Balcony");
        waitFor("the renamed preset", () -> texts(list).contains("Balcony") && !texts(list).contains("Window"));
        item(list, 0).performLongClick();
        AppHarness.tap(dialog().findViewById(R.id.tv_del));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted preset", () -> !texts(list).contains("Door"));
        assertTrue(texts(list).contains("Balcony"));
    }

    static View item(RecyclerView list, int position) {
        pass(600);
        // Only laid-out rows exist. A position beyond getChildCount() gives null and fails with
        // NullPointerException.
        return list.getChildAt(position).findViewById(R.id.item_view);
    }

    static void save(DeviceInfoActivity screen, String name) {
        // The most recent popup in the whole application, which is the preset name popup opened
        // just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_present_input_name)).setText(name);
        pass(600);
        AppHarness.tap(popup.getContentView().findViewById(R.id.tv_preset_save));
        idle();
    }

    @Test
    public void D06_playsAPickedVideoFullScreen() throws Exception {
        DeviceInfoActivity screen = watch("13900001306", "CAMD06", "Q2");
        File video = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // the gallery answers the camera screen's pick with the chosen video
        screen.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        FullScreenActivity full = waitForScreen(FullScreenActivity.class);
        ShadowVideoView player = shadowOf((VideoView) full.findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(video).toString(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // back closes it with a result: the camera screen asks the gallery for the next one
        full.onBackPressed();
        waitForScreen(DeviceInfoActivity.class);
        assertTrue(full.isFinishing());
        // a video that can't be played closes the screen as well
        screen.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///nowhere.mp4")));
        FullScreenActivity broken = waitForScreen(FullScreenActivity.class);
        // Any player error closes the full-screen player. The what and extra values are not what
        // decides it.
        shadowOf((VideoView) broken.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        waitForScreen(DeviceInfoActivity.class);
    }

    @Test
    public void D07_playsMusicOnTheCamera() {
        String phone = "13900001307";
        logIn(phone, "secret1");
        String server = CloudServer.start();
        for (String name : new String[]{"Lullaby", "Rain"}) {
            Map<String, Object> music = new HashMap<>();
            music.put("name", name);
            music.put("url", server + "/voices/" + name + ".mp3");
            CloudServer.addRecord(phone, "music", music);
        }
        DeviceInfoActivity screen = show(phone, "CAMD07", "Q2");
        waitFor("the live picture", () -> screen.videoPlayer.getIsPlaying());
        TextView title = screen.findViewById(R.id.tv_music_name);
        // The tab is tapped again on each poll, because the music list may arrive after the first
        // tap. Each poll costs at least 600 ms.
        waitFor("the music list", () -> {
            tap(screen.bottomBar, 3);
            return "Lullaby".equals(title.getText().toString());
        });
        tap(screen, R.id.iv_play_music_status);
        waitFor("the first song on the camera", () -> String.valueOf(lastAction("CAMD07", "last_action_value")).contains("Lullaby.mp3"));
        tap(screen, R.id.iv_play_music_next_one);
        waitFor("the next song on the camera", () -> String.valueOf(lastAction("CAMD07", "last_action_value")).contains("Rain.mp3"));
        waitFor("the song's name", () -> "Rain".equals(title.getText().toString()));
        tap(screen, R.id.iv_play_music_status);
        // Stopping playback sends SET_VOICE_CTRL. Starting sends the song's URL in
        // last_action_value.
        waitFor("the music stopped", () -> "SET_VOICE_CTRL".equals(lastAction("CAMD07", "last_action")));
        tap(screen, R.id.iv_music_list);
        // the list sheet holds both songs (Robolectric lays out no rows in a bottom sheet)
        RecyclerView songs = ((UniversalRVWithPullToRefresh) dialog().findViewById(R.id.recycle_view)).getRecyclerView();
        waitFor("the music list", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 2);
    }
}
