/*
 * Robolectric tests in which the stub cloud server and the test MQTT broker push messages to a
 * freshly logged-in user, and the app must react on its screens. setUp has a fixed order: start
 * both servers, let bindService run the real services, log in through AccountManager to learn the
 * user id and so the topic "user/<id>", connect, then open Home and wait until Home's subscription
 * to that topic appears. Each test then publishes to the topic, or makes the server push through
 * HTTP calls made as another user. It then polls with idleUntil until a screen, dialog, started
 * intent, notification or registered callback shows the effect. tearDown disconnects and destroys
 * each opened screen, most recently opened first.
 */
package com.welnetra.common.service;

import static com.welnetra.common.service.MqttBroker.idleUntil;
import com.welnetra.common.AppHarness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.dialog.AccessInviteDialog;
import com.welnetra.common.listener.ResultCallback2;
import com.welnetra.common.ui.activity.AirDetectionActivity;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.IntercomActivity;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.stub.server.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Device push over MQTT against the tests' broker: what a device or the server publishes to the user's topic reaches
 * NotifyService, its listeners and ShareNotifier in the app that is logged in and on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /**
     * Shared counter that gives every setUp, and every otherUser call, a phone number no earlier
     * test has registered; the first test runs as 13900000300, the next as 13900000301.
     */
    private static long phones = 13900000300L;
    private final Application app = RuntimeEnvironment.getApplication();
    private String phone;
    private String topic;
    /**
     * Controllers from open, kept newest first so tearDown pauses, stops and destroys them in the
     * reverse order of opening.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        MqttBroker.start();
        // bindService creates and binds the real service (paho's MqttService, NotifyService) as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        phone = String.valueOf(phones++);
        // The topic is "user/" followed by the user id, for example "user/7"; F05 strips the
        // five-character prefix again with substring(5) to get the id back.
        topic = "user/" + logIn(phone);
        MqttBroker.connectApp();
        // Subscription count taken before Home opens, so that subscribedSince only accepts a
        // subscription made after this point and not one left from an earlier test.
        int subscribed = MqttBroker.SUBSCRIPTIONS.size();
        open(Robolectric.buildActivity(HomeActivity.class));
        idleUntil(() -> subscribedSince(subscribed));
    }

    @After
    public void tearDown() {
        MqttBroker.disconnectApp();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        System.clearProperty("robolectric.bindRealServices");
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        // Inserted at index 0 so the list stays ordered newest first.
        screens.add(0, screen);
        return screen.setup().get();
    }

    private boolean subscribedSince(int count) {
        // Looks only at subscriptions added after index count; if none were added the sublist is
        // empty and the result is false.
        return MqttBroker.SUBSCRIPTIONS.subList(count, MqttBroker.SUBSCRIPTIONS.size()).contains(topic);
    }

    /** Logs in through the app's AccountManager (as LoginActivity does) as a new user; returns the user id. */
    private static int logIn(String phone) {
        int id = CloudServer.addUser(phone, "secret1");
        // A one-element array, because the callback can't assign a local variable, but it can set
        // an element of one.
        boolean[] done = new boolean[1];
        AccountManager.getInstance().login(true, phone, RsaEncryptor.INSTANCE.encrypt("secret1", AppSettings.rsaPublicKey()),
                "86", "", "", new ResultCallback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A login error fails the test from inside the callback.
                        throw new AssertionError(message);
                    }
                });
        // Blocks until onSuccess has set the flag, so the caller gets the id only after the app
        // holds the session.
        idleUntil(() -> done[0]);
        return id;
    }

    /** Logs another user in over HTTP; returns the login data (token, user_id, home_id, ...). */
    private static JSONObject otherUser(String phone) throws Exception {
        CloudServer.addUser(phone, "secret2");
        // The password must match the "secret2" given to addUser; only the "data" object of the
        // reply is returned.
        return AppHarness.api("", "POST", "/api/login", "{\"username\":\"" + phone + "\",\"password\":\"secret2\"}").getJSONObject("data");
    }

    private static AccessInviteDialog awaitInvite(String text) {
        // Waits until the newest dialog is an AccessInviteDialog that is showing, then checks its
        // message text exactly.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AccessInviteDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.MessageDialog_Content)).getText().toString());
        return (AccessInviteDialog) dialog;
    }

    private static void setBellPush(String deviceId, String value) {
        boolean[] done = new boolean[1];
        // Sets the device's "bell_push" field on the server through the app's ControlApi; D13 uses
        // "1" for one bell and "2" for the other, and expects a call for the "2" bell.
        ControlApi.getInstance().updateDeviceField("RemindActivity", deviceId, "bell_push", value, response -> done[0] = true);
        idleUntil(() -> done[0]);
    }

    @Test
    public void M05_aDeviceChangeReachesTheOpenDeviceScreen() throws Exception {
        CloudServer.addDevice(phone, AppHarness.map("device_id", "HUA6-0001", "device_type", "HUA6", "device_name", "Air"));
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class)); // Home, opened again, lists the new monitor
        AppHarness.tapTile(home, "Air");
        AirDetectionActivity screen = AppHarness.waitForScreen(AirDetectionActivity.class);
        TextView pm25 = screen.findViewById(R.id.tv_pm25_sum);

        // A DEVICECHANGE push for the open monitor with a PM2.5 of 80; the screen must show 80 and
        // rate it as mild pollution.
        MqttBroker.publish(topic, "{\"type\":\"DEVICECHANGE\",\"data\":{\"device_id\":\"HUA6-0001\",\"sensor_pm25\":\"80\"}}");
        idleUntil(() -> "80".equals(pm25.getText().toString()));
        assertEquals(screen.getString(R.string.mild_pollution), ((TextView) screen.findViewById(R.id.tv_pm25_level)).getText().toString());
    }

    @Test
    public void D13_aDoorbellSetToCallOpensTheCallScreen() throws Exception {
        setBellPush("I10M-0001", "1");
        setBellPush("I10M-0002", "2");
        // Three pushes: two doorbell rings and a device call from a QT2 pad.
        MqttBroker.publish(topic, "{\"type\":\"DOORBELL\",\"device_id\":\"I10M-0001\",\"device_name\":\"Back door\",\"device_type\":\"I10M\"}");
        MqttBroker.publish(topic, "{\"type\":\"DOORBELL\",\"device_id\":\"I10M-0002\",\"device_name\":\"Front door\",\"device_type\":\"I10M\"}");
        MqttBroker.publish(topic, "{\"type\":\"DEVICE_CALL\",\"device_id\":\"QT2-0003\",\"device_name\":\"Pad\",\"device_type\":\"QT2\"}");
        List<Intent> calls = new ArrayList<>();
        // Each poll drains every started-activity intent and keeps only those for CallActivity;
        // the others are dropped. The wait ends once at least two calls have been collected.
        idleUntil(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (CallActivity.class.getName().equals(next.getComponent().getClassName())) {
                    calls.add(next);
                }
            }
            return calls.size() >= 2;
        });
        List<String> ringing = new ArrayList<>();
        for (Intent call : calls) {
            ringing.add(call.getStringExtra("intent_device_Id"));
        }
        assertTrue(ringing.toString(), ringing.contains("I10M-0002") && ringing.contains("QT2-0003"));

        // ringing was filled in the same order as calls, so the index of a device id in ringing is
        // also the index of its intent.
        Intent doorbell = calls.get(ringing.indexOf("I10M-0002"));
        assertEquals("DOORBELL", doorbell.getStringExtra("intent_string"));
        new DevicePwdDao(app).saveDevice("", "I10M-0002", "778899", 0); // the bell's own password, set before
        // Opens the call screen with the same intent the push produced.
        CallActivity ring = open(Robolectric.buildActivity(CallActivity.class, doorbell));
        AppHarness.tap(ring.findViewById(R.id.tv_call_connect));
        IntercomActivity intercom = AppHarness.waitForScreen(IntercomActivity.class); // the tap opened it
        assertEquals("I10M-0002", ((CameraInfo) intercom.getIntent().getSerializableExtra("intent_bean")).getCameraId());
        // The player must get the password saved for this bell in DevicePwdDao.
        assertEquals("778899", ((VideoPlayer) intercom.findViewById(R.id.device_video_player)).devicePwd);
    }

    @Test
    public void B08_acceptsADeviceShareInvitation() throws Exception {
        // Also takes from the shared counter, so the owner's number can't collide with a later
        // test's user.
        JSONObject owner = otherUser(String.valueOf(phones++));
        String token = owner.getString("token");
        AppHarness.api(token, "POST", "/api/device", "{\"device_id\":\"I10M-0100\",\"device_name\":\"Gate\",\"device_type\":\"I10M\"}");
        // Shares the owner's gate with this test's user at permission 1; the invitation must then
        // reach the app as a dialog.
        AppHarness.api(token, "POST", "/api/device-share", "{\"device_id\":\"I10M-0100\",\"share_username\":\"" + phone + "\",\"permission\":1}");

        // Taps the right-hand button, which accepts. The test then polls the server with this
        // user's own token until the shared device appears in their home devices.
        AppHarness.tap(awaitInvite(owner.getString("nickname") + " shares Gate with you").findViewById(R.id.MessageDialog_RightBtn));
        String mine = AccountManager.getInstance().getToken();
        idleUntil(() -> {
            try {
                return AppHarness.api(mine, "GET", "/api/home-devices", null).getJSONArray("data").toString().contains("I10M-0100");
            } catch (Exception e) {
                // api throws checked exceptions, which the lambda can't pass on, so they are
                // wrapped into a failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void F05_homeInvitationAndHomeChange() throws Exception {
        JSONObject owner = otherUser(String.valueOf(phones++));
        String token = owner.getString("token");
        int home = owner.getInt("home_id");
        // The user's own home, noted before the invite so the test can check later that the app
        // returns to it.
        String ownHome = AccountManager.getInstance().getDefaultHomeId();
        AppHarness.api(token, "POST", "/api/home-member", "{\"home_id\":" + home + ",\"share_username\":\"" + phone + "\"}");

        AppHarness.tap(awaitInvite(owner.getString("nickname") + " invites you to My Home").findViewById(R.id.MessageDialog_RightBtn));
        String mine = AccountManager.getInstance().getToken();
        idleUntil(() -> {
            try {
                // Two homes: the user's own and the one they just joined.
                return AppHarness.api(mine, "GET", "/api/home/list", null).getJSONArray("data").length() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the user goes into the shared home; the owner then removes them: the server moves them back to their own
        AccountManager.getInstance().saveDefaultHome(String.valueOf(home), "My Home", "0", "", true);
        AppHarness.api(token, "POST", "/api/home-member/delete", "{\"home_id\":" + home + ",\"user_id\":\"" + topic.substring(5) + "\"}");
        // The removal push must reset the default home to the one noted before the invite and end
        // share-home mode.
        idleUntil(() -> ownHome.equals(AccountManager.getInstance().getDefaultHomeId()));
        assertFalse(AccountManager.getInstance().isShareHome());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // Gathers the text of each posted notification; String.valueOf turns a missing text into
        // "null" instead of throwing.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(texts.toString(), texts.contains("You have left a home"));
    }

    @Test
    public void aLostBrokerConnectionIsRetried() throws Exception {
        List<String> received = new ArrayList<>();
        // Collects every raw message that BaseContext hands to its callbacks.
        BaseContext.instance.registerCallback(received::add);
        int subscribed = MqttBroker.SUBSCRIPTIONS.size();
        MqttBroker.stop();
        // While the broker is down, the main looper is moved ahead ten seconds of scheduled time
        // in one-second steps, with a short real pause at each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        MqttBroker.start();
        idleUntil(() -> {
            // The looper keeps being advanced inside the wait, so scheduled reconnect attempts run
            // until a new subscription to the topic appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return subscribedSince(subscribed);
        });
        String event = "{\"type\":\"DEVICE_REPORT\",\"data\":{\"device_id\":\"GW5-0001\",\"subdev_id\":\"GC1-0001\",\"power_switch\":1}}";
        MqttBroker.publish(topic, event);
        // The callback must receive the exact payload string that was published.
        idleUntil(() -> received.contains(event));
    }
}
