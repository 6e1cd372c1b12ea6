package com.selvomex.live.activity;

import static com.welnetra.common.AppHarness.api;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.ui.activity.HomeActivity;

import com.welnetra.stub.server.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

/** The live module, entered from the "mine" tab's nav (Class.forName, as MineFragment does). */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp(); // the app's MQTT client may still be connecting
    }

    /** Logs in, seeds the rooms the cloud lists, opens the live module from the "mine" tab. */
    private static LiveBroadcastActivity openLive(String phone, String... rooms) {
        HomeActivity home = AppHarness.logIn(phone, "secret");
        String token = AccountManager.getInstance().getToken();
        for (String room : rooms) {
            api(token, "POST", "/api/tenc-room", room);
        }
        AppHarness.tap(home, R.id.radio_button_2);
        AppHarness.tap(home.findViewById(R.id.nav_view).findViewById(R.id.radio_button_1));
        return waitForScreen(LiveBroadcastActivity.class);
    }

    @Test
    public void Q01_listsRecommendedLiveRooms() {
        LiveBroadcastActivity live = openLive("13900019201",
                "{\"live_id\":\"1\",\"title\":\"Kitten hour\",\"nickname\":\"Ann\",\"views\":\"12\",\"live_status\":\"1\",\"recommend\":\"1\"}",
                "{\"live_id\":\"2\",\"title\":\"Puppy nap\",\"nickname\":\"Bob\",\"views\":\"7\",\"live_status\":\"0\",\"recommend\":\"1\"}",
                "{\"live_id\":\"3\",\"title\":\"Private\",\"nickname\":\"Cy\",\"views\":\"1\",\"live_status\":\"1\",\"recommend\":\"0\"}");
        waitFor("the rooms", () -> texts(live).contains("Puppy nap"));
        assertTrue(texts(live).containsAll(Arrays.asList("Kitten hour", "Ann", "12", "直播中", "Bob", "未直播")));
        assertFalse(texts(live).contains("Private"));
    }

    @Test
    public void Q01_reloadsTheLiveTabWhenTheUserTurnsBackToIt() {
        LiveBroadcastActivity live = openLive("13900019203");
        AppHarness.tap(live, R.id.rb_left);
        api(AccountManager.getInstance().getToken(), "POST", "/api/tenc-room",
                "{\"live_id\":\"4\",\"title\":\"Late show\",\"nickname\":\"Dee\",\"live_status\":\"1\",\"recommend\":\"1\"}");
        AppHarness.tap(live, R.id.rb_right);
        waitFor("the new room", () -> texts(live.fragments.get(1).getView()).contains("Late show"));
    }

    @Test
    public void Q02_searchesAnchorsAndOpensOnesHomepage() {
        for (String[] anchor : new String[][]{{"13900019211", "Lily Q02"}, {"13900019212", "Lima Q02"}, {"13900019213", "Max Q02"}}) {
            api(AppHarness.token(anchor[0], "secret"), "POST", "/api/user/update", "{\"nickname\":\"" + anchor[1] + "\"}");
        }
        LiveBroadcastActivity live = openLive("13900019214");
        AppHarness.click(live, R.id.tv_search);
        SearchUserActivity search = waitForScreen(SearchUserActivity.class);
        EditText keyword = search.findViewById(R.id.search);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.input_keyword_tips), AppHarness.toast());
        keyword.setText("Li");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the anchors found", () -> texts(search).containsAll(Arrays.asList("Lily Q02", "Lima Q02")));
        assertFalse(texts(search).contains("Max Q02"));
        AppHarness.tap(AppHarness.item(search.findViewById(R.id.recycle_list), "Lima Q02").findViewById(R.id.musicLayout));
        HomepageActivity homepage = waitForScreen(HomepageActivity.class);
        assertEquals(String.valueOf(CloudServer.addUser("13900019212", "secret")), homepage.getIntent().getStringExtra("user_account"));
    }

    @Test
    public void Q03_followsAnAnchorFromItsHomepage() {
        String anchor = AppHarness.token("13900019221", "secret");
        api(anchor, "POST", "/api/user/update", "{\"nickname\":\"Nina Q03\"}");
        AppHarness.logIn("13900019222", "secret");
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("user_account", String.valueOf(CloudServer.addUser("13900019221", "secret")));
        HomepageActivity page = AppHarness.open(HomepageActivity.class, intent);
        waitFor("the profile", () -> texts(page).contains("Nina Q03"));
        android.widget.TextView follow = page.findViewById(R.id.tv_Verified);
        assertEquals(page.getString(R.string.attention), follow.getText().toString());
        AppHarness.tap(follow);
        waitFor("the follow", () -> page.getString(R.string.attention_success).equals(AppHarness.toast()));
        assertEquals(page.getString(R.string.already_attention), follow.getText().toString());
        // the anchor's own homepage counts the new fan
        assertEquals(1, api(anchor, "GET", "/api/user-page", null).optJSONObject("data").optInt("fans"));
        AppHarness.click(page, R.id.tv_fans_num);
        FansActivity fans = waitForScreen(FansActivity.class);
        assertEquals(0, fans.getIntent().getIntExtra("ACTION_TYPE", -1));
    }

    @Test
    public void Q03_showsThatANewAnchorHasNoFansYet() {
        LiveBroadcastActivity live = openLive("13900019223");
        AppHarness.tap(live, R.id.iv_mine_image);
        AppHarness.click(waitForScreen(HomepageActivity.class), R.id.tv_fans_num);
        FansActivity fans = waitForScreen(FansActivity.class);
        waitFor("the empty list", () -> texts(fans).contains(fans.getString(R.string.no_fans)));
    }

    @Test
    public void Q04_showsTheVerifiedIdentityFromOwnHomepage() {
        AppHarness.logIn("13900019231", "secret");
        // the cloud's review has passed the submitted identity
        api(AccountManager.getInstance().getToken(), "POST", "/api/user-auth",
                "{\"name\":\"Zhang San\",\"id_num\":\"110101199001011234\",\"id_type\":1,\"tel\":\"13900019231\",\"status\":2}");
        HomepageActivity page = AppHarness.open(HomepageActivity.class, null);
        android.widget.TextView verified = page.findViewById(R.id.tv_Verified);
        waitFor("the auth status", () -> page.getString(R.string.verified).equals(verified.getText().toString()));
        AppHarness.tap(verified);
        RealNameAuthActivity auth = waitForScreen(RealNameAuthActivity.class);
        waitFor("the identity", () -> texts(auth).contains("110101199001011234"));
        assertTrue(texts(auth).containsAll(Arrays.asList("Zhang San", "13900019231", auth.getString(R.string.id_card))));
    }

    @Test
    public void Q04_submitsTheIdentityWithThreePhotosForReview() throws Exception {
        LiveBroadcastActivity live = openLive("13900019232");
        waitFor("the auth status", () -> AppHarness.loaded(live, "authStatus"));
        AppHarness.tap(live, R.id.live);
        AppHarness.tap(waitForScreen(VerifiedActivity.class), R.id.start_Verified);
        com.welnetra.common.ui.activity.BindingMobileActivity bind = waitForScreen(com.welnetra.common.ui.activity.BindingMobileActivity.class);
        AppHarness.type(bind, R.id.bing_phone_edt, "13900019233");
        AppHarness.tap(bind, R.id.bind_send_code_tv);
        waitFor("the code sent", () -> AppHarness.loaded(bind, "existFlag"));
        AppHarness.type(bind, R.id.code_edt, "123456");
        AppHarness.tap(bind, R.id.bind_done);
        PersonalInformationActivity info = waitForScreen(PersonalInformationActivity.class);
        AppHarness.tap(info, R.id.tv_next);
        assertEquals(info.getString(R.string.input_real_name), AppHarness.toast());
        AppHarness.type(info, R.id.user_name, "Li Si");
        AppHarness.type(info, R.id.user_phone, "1101011990");
        AppHarness.tap(info, R.id.tv_next);
        assertEquals(info.getString(R.string.input_idCard_regx_tips), AppHarness.toast());
        AppHarness.type(info, R.id.user_phone, "11010119900101123X");
        AppHarness.tap(info, R.id.tv_next);
        UploadPaperworkActivity upload = waitForScreen(UploadPaperworkActivity.class);
        AppHarness.tap(upload, R.id.start_live);
        assertEquals(upload.getString(R.string.front_idCard_tips), AppHarness.toast());
        // each side of the card and the selfie: picked in the gallery, cropped, uploaded to COS (set up 10 s after the start)
        waitFor("the uploader", () -> AppHarness.loaded(com.welnetra.common.control.QCloudUploader.getInstance(), "cosService"));
        String[][] photos = {{"ll_photo_front", "frontPhotoUrl"}, {"ll_Reverse_photo", "backPhotoUrl"}, {"ll_selfie_photo", "holdPhotoUrl"}};
        for (String[] photo : photos) {
            AppHarness.tap(upload, upload.getResources().getIdentifier(photo[0], "id", upload.getPackageName()));
            AppHarness.tap(AppHarness.dialog().findViewById(R.id.choosePhoto));
            AppHarness.pickAndCropPhoto(upload);
            waitFor("the upload", () -> AppHarness.loaded(upload, photo[1]));
        }
        AppHarness.tap(upload, R.id.start_live);
        waitFor("the submit", () -> upload.isFinishing());
        assertEquals("提交成功,正在审核中", AppHarness.toast());
        LiveBroadcastActivity again = waitForScreen(LiveBroadcastActivity.class);
        waitFor("the auth status", () -> AppHarness.loaded(again, "authStatus"));
        AppHarness.tap(again, R.id.live);
        assertEquals("实名认证审核中，请耐心等待审核通过!", AppHarness.toast());
        JSONObject auth = api(AccountManager.getInstance().getToken(), "GET", "/api/user-auth", null).optJSONObject("data");
        assertEquals("Li Si|11010119900101123X|13900019233", auth.optString("name") + "|" + auth.optString("id_num") + "|" + auth.optString("tel"));
        assertTrue(auth.optString("id_hold").matches("http://.*/files/User/IDCard/hold_photo_\\d+\\.jpg"));
    }

    @Test
    public void Q05_startsBroadcastingOwnFeederCamera() throws Exception {
        AppHarness.logIn("13900019241", "secret");
        api(AccountManager.getInstance().getToken(), "POST", "/api/user/update", "{\"nickname\":\"Host Q05\"}");
        api(AccountManager.getInstance().getToken(), "POST", "/api/user-auth", "{\"name\":\"Wang Wu\",\"status\":2}");
        CloudServer.addRecord("13900019241", "camera", AppHarness.map("device_id", "PF-Q05-1", "device_name", "Kitchen feeder"));
        CloudServer.addRecord("13900019241", "camera", AppHarness.map("device_id", "PF-Q05-2", "device_name", "Garden feeder"));
        LiveBroadcastActivity live = openLive("13900019241");
        waitFor("the auth status", () -> AppHarness.loaded(live, "authStatus"));
        AppHarness.tap(live, R.id.live);
        StartLiveActivity start = waitForScreen(StartLiveActivity.class);
        AppHarness.tap(start, R.id.start_live);
        assertEquals("请先添加封面图片", AppHarness.toast());
        waitFor("the uploader", () -> AppHarness.loaded(com.welnetra.common.control.QCloudUploader.getInstance(), "cosService"));
        AppHarness.tap(start, R.id.ll_add_photo);
        AppHarness.tap(AppHarness.dialog().findViewById(R.id.choosePhoto));
        AppHarness.pickAndCropPhoto(start);
        waitFor("the cover", () -> AppHarness.loaded(start, "imageUrl"));
        AppHarness.type(start, R.id.et_title, "Lunch with Tom");
        AppHarness.tap(start, R.id.start_live);
        assertEquals("请先选择喂食机", AppHarness.toast());
        AppHarness.tap(start, R.id.ev_add_camera);
        SelectorCameraActivity cameras = waitForScreen(SelectorCameraActivity.class);
        waitFor("the cameras", () -> texts(cameras).contains("Garden feeder"));
        assertTrue(texts(cameras).contains("Kitchen feeder"));
        AppHarness.tap(AppHarness.item(cameras.findViewById(R.id.recycle_list), "Garden feeder").findViewById(R.id.selector_item));
        AppHarness.tap(cameras, R.id.NavBar_RightText);
        waitFor("the chosen feeder", () -> texts(start).contains("Garden feeder"));
        AppHarness.tap(start, R.id.start_live);
        LiveRoomActivity room = waitForScreen(LiveRoomActivity.class);
        assertEquals("1", room.getIntent().getStringExtra("host"));
        assertTrue(texts(room).containsAll(Arrays.asList("Host Q05", "@" + CloudServer.addUser("13900019241", "secret"))));
        Map<String, Object> started = CloudServer.records("13900019241", "tenc-room").get(0);
        assertEquals("Lunch with Tom|PF-Q05-2", started.get("title") + "|" + started.get("device_id"));
        assertTrue(String.valueOf(started.get("image")).matches("http://.*/files/User/headers/pic_after_crop_\\d+\\.jpg"));
    }

    @Test
    public void Q06_watchesARoomChatsAndFollowsItsHost() {
        int host = CloudServer.addUser("13900019251", "secret");
        api(AppHarness.token("13900019251", "secret"), "POST", "/api/user/update", "{\"nickname\":\"Host Q06\"}");
        TIMManager.Server.createGroup("live-q06"); // the host's room is live: its chat group exists
        LiveBroadcastActivity live = openLive("13900019252", "{\"live_id\":\"" + host + "\",\"user_id\":\"" + host
                + "\",\"title\":\"Cat show\",\"nickname\":\"Host Q06\",\"chat_group_id\":\"live-q06\",\"host\":\"0\","
                + "\"focus\":\"0\",\"feeds\":\"0\",\"live_status\":\"1\",\"recommend\":\"1\",\"play\":\"http://127.0.0.1/live.m3u8\"}");
        waitFor("the room", () -> texts(live).contains("Cat show"));
        AppHarness.run(800); // the list's own guard against double taps (800 ms)
        AppHarness.tapTile(live, "Cat show");
        LiveRoomActivity room = waitForScreen(LiveRoomActivity.class);
        // the stream plays: the viewer joins the room's chat and says so
        waitFor("the join", () -> TIMManager.Server.sentMessages("live-q06").size() == 1);
        AppHarness.type(room, R.id.et_send_msg, "Hello cat");
        AppHarness.tap(room, R.id.tv_send_msg);
        waitFor("the message", () -> TIMManager.Server.sentMessages("live-q06").size() == 2);
        waitFor("the message shown", () -> texts(room).stream().anyMatch(t -> t.endsWith(":Hello cat")));
        TIMManager.Server.injectText("live-q06", String.valueOf(host), "{\"userName\":\"Host Q06\",\"content\":\"Thanks!\",\"icon\":\"\",\"userId\":\"" + host + "\"}");
        waitFor("the host's answer", () -> texts(room).contains("Host Q06:Thanks!"));
        AppHarness.tap(room, R.id.tv_Verified);
        waitFor("the follow", () -> room.getString(R.string.attention_success).equals(AppHarness.toast()));
        assertEquals(1, fans(host));
        AppHarness.tap(room, R.id.iv_focus); // followed: the heart unfollows
        waitFor("the unfollow", () -> room.getString(R.string.cancel_attention_success).equals(AppHarness.toast()));
        assertEquals(0, fans(host));

        // full screen: a message comes while the user types (the draft stays), follow and unfollow there, clear the screen, close back to the room, close the room
        AppHarness.tap(room.findViewById(R.id.VideoPlayer_FullScreen));
        AppHarness.type(room, R.id.et_full_screen_msg, "Nice cat");
        TIMManager.Server.injectText("live-q06", String.valueOf(host), "{\"userName\":\"Host Q06\",\"content\":\"Again!\",\"icon\":\"\",\"userId\":\"" + host + "\"}");
        waitFor("the host's next answer", () -> texts(room).contains("Host Q06:Again!"));
        assertEquals("Nice cat", ((EditText) room.findViewById(R.id.et_full_screen_msg)).getText().toString());
        AppHarness.tap(room.findViewById(R.id.tv_screen_Verified));
        waitFor("the follow", () -> fans(host) == 1 && room.findViewById(R.id.iv_screen_focus).getVisibility() == android.view.View.VISIBLE);
        AppHarness.tap(room.findViewById(R.id.iv_screen_focus));
        waitFor("the unfollow", () -> fans(host) == 0 && room.findViewById(R.id.tv_screen_Verified).getVisibility() == android.view.View.VISIBLE);
        AppHarness.tap(room, R.id.iv_full_clear);
        assertFalse(room.findViewById(R.id.screen_list).isShown());
        AppHarness.tap(room, R.id.iv_full_clear);
        assertTrue(room.findViewById(R.id.screen_list).isShown());
        AppHarness.tap(room, R.id.iv_close);
        assertEquals(android.view.View.VISIBLE, room.findViewById(R.id.title_bar).getVisibility());
        AppHarness.tap(room, R.id.iv_close);
        assertTrue(room.isFinishing());
        assertEquals(live, AppHarness.current());
    }

    /** The fans of an anchor, as the cloud counts them. */
    private static int fans(int anchor) {
        return api(AppHarness.token("13900019251", "secret"), "GET", "/api/user-page", null).optJSONObject("data").optInt("fans");
    }

    @Test
    public void Q07_opensTheLiveDataServiceAndItsPackages() {
        CloudServer.addUser("13900019261", "secret");
        CloudServer.addRecord("13900019261", "traffic", AppHarness.map("name", "Basic 10 GB"));
        CloudServer.addRecord("13900019261", "traffic", AppHarness.map("name", "Pro 50 GB"));
        LiveBroadcastActivity live = openLive("13900019261");
        AppHarness.tap(live, R.id.iv_mine_image);
        HomepageActivity page = waitForScreen(HomepageActivity.class);
        AppHarness.tap(page, R.id.ll_live_service);
        LiveTrafficServiceActivity traffic = waitForScreen(LiveTrafficServiceActivity.class);
        assertTrue(texts(traffic).containsAll(Arrays.asList(traffic.getString(R.string.live_traffic_service), traffic.getString(R.string.buy_flow))));
        // the user's bought packages are listed (BoughtAdapter shows no field of them: its convert is empty)
        androidx.recyclerview.widget.RecyclerView list = traffic.findViewById(R.id.recycle_list);
        waitFor("the bought packages", () -> list.getAdapter() instanceof com.welnetra.common.adapter.BoughtAdapter
                && ((com.welnetra.common.adapter.BoughtAdapter) list.getAdapter()).getData().size() == 2);
        assertEquals("Pro 50 GB", ((com.welnetra.common.adapter.BoughtAdapter) list.getAdapter()).getData().get(1).get("name"));
        AppHarness.tap(traffic, R.id.NavBar_RightText);
        android.app.Dialog packages = AppHarness.dialog();
        assertTrue(packages.findViewById(R.id.tv_basis_price).isShown() && packages.findViewById(R.id.tv_advanced_price).isShown());
    }

    @Test
    public void Q08_logsIntoImWithTheServersUserSig() {
        TIMManager.getInstance().logout(null); // no IM session left from an earlier test
        openLive("13900019202");
        waitFor("the IM login", () -> AppHarness.loaded(TIMManager.getInstance(), "user"));
        TIMManager.Server.createGroup("room-q08");
        String[] result = new String[1];
        TIMGroupManager.getInstance().applyJoinGroup("room-q08", "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                result[0] = desc;
            }

            @Override
            public void onSuccess() {
                result[0] = "joined";
            }
        });
        waitFor("the join", () -> result[0] != null);
        assertEquals("joined", result[0]);
    }
}
