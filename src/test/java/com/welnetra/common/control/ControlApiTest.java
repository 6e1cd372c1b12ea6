package com.welnetra.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.listener.ResultCallback2;
import com.welnetra.common.util.ListCodec;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** ControlApi's own requests, as the screens make them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlApiTest {

    private ControlApi api;
    private ApiResponse answer;
    private String loginOutcome;

    @Before
    public void setUp() {
        String server = CloudServer.start();
        api = ControlApi.getInstance();
        // the singleton outlives tests: it may have been built before this run's stand-in was started
        api.apiHost = server;
    }

    /**
     * This polls up to 1000 times at 10 ms, about 10 s, idling the main looper so that callbacks
     * posted there run.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** Waits for the answer to the request just made and turns it into a ResultCode as the screens do. */
    private ResultCode result() throws InterruptedException {
        // Callers set answer to null before each request. Otherwise the previous answer would
        // satisfy this wait at once.
        await(() -> answer != null);
        ResultCode[] code = new ResultCode[1];
        api.dispatchResult(answer, c -> code[0] = c);
        return code[0];
    }

    private void keep(ApiResponse response) {
        answer = response;
    }

    /** LoginActivity's password login: the password RSA-encrypted with the configured key, then AccountManager. */
    private String logIn(String phone, String password) throws InterruptedException {
        // This is cleared so that await waits for this login's outcome and not an earlier one.
        loginOutcome = null;
        String encrypted = RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey());
        AccountManager.getInstance().login(true, phone, encrypted, "", null, "86", new ResultCallback2<String>() {
            @Override
            public void onSuccess(String data) {
                loginOutcome = "ok";
            }

            @Override
            public void onError(int errorCode, String message) {
                loginOutcome = message;
            }
        });
        await(() -> loginOutcome != null);
        return loginOutcome;
    }

    @Test
    public void aPasswordLoginKeepsTheSessionAndAWrongPasswordIsRefused() throws InterruptedException {
        int userId = CloudServer.addUser("13900000301", "secret1");
        // The token is emptied so the test can show that a refused login leaves it empty.
        ProjectContext.security.putString("token", "");

        assertEquals("wrong account or password", logIn("13900000301", "secret2"));
        assertEquals("", ProjectContext.security.getString("token"));

        assertEquals("ok", logIn("13900000301", "secret1"));
        assertNotEquals("", ProjectContext.security.getString("token"));
        // A successful login stores the token, the server's user id, and the topic "user/<id>".
        assertEquals(String.valueOf(userId), ProjectContext.security.getString("user_id"));
        assertEquals("user/" + userId, ProjectContext.security.getString("topic"));
    }

    @Test
    public void aDeviceCommandIsReadBackInBothCommandForms() throws InterruptedException {
        CloudServer.addUser("13900000302", "secret1");
        // The outcome is not checked here. A failed login would only show up as failed requests
        // below.
        logIn("13900000302", "secret1");

        // {"ACTION":"SET_SIMPLE_FIELD",...} then {"ACTION":"GET_SIMPLE_FIELD","VALUE":"a,b"} (SwitchActivity, older cameras)
        answer = null;
        api.sendData("set", "cam-302", ControlCommands.buildSimpleField("move_track_switch", 1), this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        answer = null;
        api.getDeviceStatus("get", "cam-302", ControlCommands.buildGetSimpleFields("move_track_switch", "sound_track_switch"), this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        assertEquals("1", MapUtils.getString(answer.getResultMap(), "move_track_switch"));
        // MapUtils.getString gives "" for a field that was never set.
        assertEquals("", MapUtils.getString(answer.getResultMap(), "sound_track_switch"));

        // plain pairs then {"GDC":[...]} (the same screen for new-proxy cameras)
        answer = null;
        // sound_track_switch is set in the pairs form. The GDC read below also returns
        // move_track_switch from the earlier SET_SIMPLE_FIELD, so both forms share one device
        // state.
        api.sendData("set", "cam-302", ControlCommands.buildFromPairs(new String[]{"sound_track_switch"}, 1), this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        answer = null;
        api.getDeviceStatus("get", "cam-302", ControlCommands.buildOptionalSubdevGdc("", new String[]{"move_track_switch", "sound_track_switch"}), this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        assertEquals("1", MapUtils.getString(answer.getResultMap(), "move_track_switch"));
        assertEquals("1", MapUtils.getString(answer.getResultMap(), "sound_track_switch"));
    }

    private List<Map<String, Object>> timers(String deviceId) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        // "page" is an int here. ApiControllerTest sends the string "1".
        params.put("page", 1);
        answer = null;
        api.getWithCache(null, api.timerListUrl, params, null, false, true, false, this::keep);
        result();
        // The order of the values follows the map's iteration and is not fixed.
        return new ArrayList<>(MapUtils.<Map<String, Object>>getMap(answer.getResultMap(), "data").values()); // as TimingActivity reads them
    }

    @Test
    public void timersAreAddedListedSwitchedAndDeleted() throws InterruptedException {
        CloudServer.addUser("13900000303", "secret1");
        logIn("13900000303", "secret1");

        // AddTimingActivity: two timers with the same action, named by their timer_key
        for (String name : new String[]{"Morning", "Evening"}) {
            answer = null;
            // The name is sent as the timer_key. The days are "1,2,3", and the action is sid
            // power_switch with spv "1".
            api.updateTimerAction("add", "sock-303", name, 1, "Morning".equals(name) ? "07:30" : "22:00", "1,2,3", "power_switch", "1", this::keep);
            assertEquals(ResultCode.SUCCESS, result());
        }
        List<Map<String, Object>> timers = timers("sock-303");
        assertEquals(2, timers.size());
        // Both timers share days and action, so it does not matter which one index 1 holds.
        Map<String, Object> action = MapUtils.<Map<String, Object>>getList(timers.get(1), "exc").get(0); // as TimingActivity reads it
        assertEquals("1,2,3 power_switch 1", MapUtils.getString(timers.get(1), "week") + " " + action.get("sid") + " " + action.get("spv"));

        // TimingAdapter: switch one off (its days and actions as listed), delete the other
        answer = null;
        // Switching off resends the time, the days and the listed actions, encoded back with
        // ListCodec, with enable set to 0.
        api.updateTimer("switch", "sock-303", "Evening", 0, "22:00", "1,2,3", ListCodec.encode(MapUtils.getList(timers.get(1), "exc")), this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        answer = null;
        api.deleteTimer("delete", "sock-303", "Morning", this::keep);
        assertEquals(ResultCode.SUCCESS, result());

        timers = timers("sock-303");
        assertEquals(1, timers.size());
        assertEquals("Evening", MapUtils.getString(timers.get(0), "timer_key"));
        // enable is read back through getString as "0".
        assertEquals("0", MapUtils.getString(timers.get(0), "enable"));
        assertEquals("22:00", MapUtils.getString(timers.get(0), "time"));
        assertEquals("1,2,3", MapUtils.getString(timers.get(0), "week"));
        assertEquals("power_switch", MapUtils.<Map<String, Object>>getList(timers.get(0), "exc").get(0).get("sid"));
    }

    @Test
    public void anUnboundThirdPartyLoginAnswers4106UntilAPhoneIsBound() throws InterruptedException {
        answer = null;
        // An open id not yet bound to a phone is refused with code "4106".
        api.registerOpen("open", "wx-open-304", "wx-union-304", "Nick", "", "wechat", null, null, null, "", "86", null, this::keep);
        assertEquals(ResultCode.FAIL, result());
        assertEquals("4106", MapUtils.getString(answer.getResultMap(), "code"));

        // BindingMobileActivity: SMS code, then the same call with phone, code and password
        answer = null;
        api.requestSmsCode("sms", "13900000304", "86", this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        answer = null;
        // Binding repeats the call with phone, SMS code and password. "123456" is the code the
        // server accepts in this run.
        api.registerOpen("bind", "wx-open-304", "wx-union-304", "Nick", "", "wechat", "13900000304", "123456", "secret1", "", "86", null, this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        String userId = MapUtils.getString(answer.getResultMap(), "user_id");

        answer = null;
        api.registerOpen("open", "wx-open-304", "wx-union-304", "Nick", "", "wechat", null, null, null, "", "86", null, this::keep);
        assertEquals(ResultCode.SUCCESS, result());
        // After binding, the same open id logs in as the same user, and the bound phone also works
        // with a password login.
        assertEquals(userId, MapUtils.getString(answer.getResultMap(), "user_id"));
        assertEquals("ok", logIn("13900000304", "secret1"));
    }
}
