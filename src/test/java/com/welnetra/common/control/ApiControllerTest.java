package com.welnetra.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.SecurityStore;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's request path (ApiController) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiControllerTest {

    private static class Api extends ApiController {
    }

    private final List<ApiResponse> answers = new ArrayList<>();
    /**
     * These record the thread each answer arrived on, so the test can check it was the main
     * thread.
     */
    private final List<Thread> threads = new ArrayList<>();
    private Api api;

    @Before
    public void setUp() {
        CloudServer.start();
        ProjectContext.security = new SecurityStore(RuntimeEnvironment.getApplication());
        api = new Api();
    }

    private void listen(ApiResponse response) {
        answers.add(response);
        threads.add(Thread.currentThread());
    }

    /** Runs the main looper until the next answer has been handed to the listener. */
    private ApiResponse answer() throws InterruptedException {
        // This polls up to 1000 times with a 10 ms sleep, about 10 s in all, and idles the main
        // looper each time because answers are delivered there. It returns the newest answer.
        int count = answers.size();
        for (int i = 0; i < 1000 && answers.size() == count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answers.size() > count);
        return answers.get(answers.size() - 1);
    }

    /**
     * This relies on dispatchResult calling back before it returns. Otherwise it would return
     * null.
     */
    private ResultCode resultOf(ApiResponse response) {
        ResultCode[] code = new ResultCode[1];
        api.dispatchResult(response, c -> code[0] = c);
        return code[0];
    }

    /**
     * Arguments alternate between a key and a value. Keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private void logIn(String phone) throws InterruptedException {
        CloudServer.addUser(phone, "secret1");
        api.post("Login", api.loginUrl, params("username", phone, "password", "secret1"), this::listen);
        ApiResponse login = answer();
        assertEquals(ResultCode.SUCCESS, resultOf(login));
        // The stored token decides which account later requests act as. That is why the refusal
        // below follows a login as a second phone number.
        ProjectContext.security.putString("token", MapUtils.getString(login.getResultMap(), "token"));
    }

    @Test
    public void answersReachTheListenersOnTheMainThreadAsResultCodes() throws InterruptedException {
        logIn("13900000001");
        api.post("add", api.deviceUrl, params("device_id", "cam-100", "device_name", "Door", "cate_type", 3), this::listen);
        ApiResponse added = answer();
        // The listener ran on the main looper's thread, not on a network thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(threads.size() - 1));
        assertEquals("add", added.getTaskId());
        assertEquals(NetResultType.NET_CONNECT_SUCCESS, added.getNetResultType());
        assertEquals(ResultCode.SUCCESS, resultOf(added));
        assertEquals("Door", MapUtils.getString(added.getResultMap(), "device_name"));
        // device_name is present both at the top level and under "data". cate_type comes back as
        // the int 3.
        assertEquals("Door", MapUtils.getString(MapUtils.getMap(added.getResultMap(), "data"), "device_name"));
        assertEquals(3, added.getResultMap().get("cate_type"));

        // the same device added by another account: the server's error code and message reach the caller
        logIn("13900000002");
        // Both listeners are this::listen. The check below expects the refusal to reach both, as
        // the same response object.
        api.post("add", api.deviceUrl, params("device_id", "cam-100", "device_name", "Mine"), this::listen, this::listen);
        ApiResponse refused = answer();
        assertSame(refused, answers.get(answers.size() - 2));
        ResultCode code = resultOf(refused);
        assertEquals(ResultCode.FAIL, code);
        assertEquals("bound by another user", code.getMessage());
        // The server's code comes back as the string "4201".
        assertEquals("4201", MapUtils.getString(refused.getResultMap(), "code"));
    }

    @Test
    public void aDeviceCommandIsReadBackByTheStatusQuery() throws InterruptedException {
        logIn("13900000003");
        api.post("add", api.deviceUrl, params("device_id", "plug-7"), this::listen);
        answer();
        api.post("set", api.deviceSetStatusUrl, params("device_id", "plug-7",
                "data", "{\"ACTION\":\"SET_SIMPLE_FIELD\",\"VALUE\":{\"power_switch\":1,\"mode\":\"eco\"}}"), this::listen);
        assertEquals(ResultCode.SUCCESS, resultOf(answer()));
        api.get2("get", api.deviceGetStatusUrl, params("device_id", "plug-7",
                "data", "{\"ACTION\":\"GET_SIMPLE_FIELD\",\"VALUE\":\"power_switch,mode\"}"), this::listen);
        ApiResponse status = answer();
        assertEquals(ResultCode.SUCCESS, resultOf(status));
        assertEquals(1, status.getResultMap().get("power_switch"));
        assertEquals("eco", MapUtils.getString(status.getResultMap(), "mode"));
    }

    @Test
    public void recordsAreCreatedListedAndDeleted() throws InterruptedException {
        logIn("13900000004");
        List<String> days = new ArrayList<>();
        days.add("1");
        days.add("5");
        // "cycle" is a list of day strings and must come back equal. The second timer has no
        // cycle.
        api.post("timer", api.timerUrl, params("device_id", "sock-1", "enable", 1, "time", "07:30", "cycle", days), this::listen);
        answer();
        api.post("timer", api.timerUrl, params("device_id", "sock-1", "enable", 0, "time", "22:00"), this::listen);
        answer();
        // A null host here and api.apiHost below both reach the same server.
        api.getWithCache(null, api.timerListUrl, params("device_id", "sock-1", "page", "1"), null, false, true, false, this::listen);
        // "data" is a map keyed by timer key, not a list, so the morning timer is found by its
        // time.
        Map<String, Map<String, Object>> timers = MapUtils.getMap(answer().getResultMap(), "data"); // each under its timer key
        assertEquals(2, timers.size());
        Map<String, Object> morning = null;
        for (Map<String, Object> timer : timers.values()) {
            // If no timer matches, morning stays null and the cycle check below throws
            // NullPointerException.
            morning = "07:30".equals(timer.get("time")) ? timer : morning;
        }
        assertEquals(days, morning.get("cycle"));

        api.post("del", api.timerDelUrl, params("device_id", "sock-1", "timer_key", String.valueOf(morning.get("timer_key"))), this::listen);
        assertEquals(ResultCode.SUCCESS, resultOf(answer()));
        api.getWithCache(api.apiHost, api.timerListUrl, params("device_id", "sock-1", "page", "1"), null, false, true, false, this::listen);
        timers = MapUtils.getMap(answer().getResultMap(), "data");
        assertEquals(1, timers.size());
        assertEquals("22:00", timers.values().iterator().next().get("time"));
    }

    @Test
    public void aServerThatIsDownIsANetworkFailure() throws Exception {
        int port;
        // Port 0 picks a free port, and the socket is closed at once, so nothing is listening when
        // the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        api.apiHost = "http://127.0.0.1:" + port;
        api.get2("down", api.homeListApi, null, this::listen);
        ApiResponse response = answer();
        assertEquals("down", response.getTaskId());
        assertEquals(NetResultType.NET_CONNECT_FAIL, response.getNetResultType());
        // A failed connection gives NET_CONNECT_FAIL, an empty result map, and FAIL with "network
        // error".
        assertTrue(response.getResultMap().isEmpty());
        ResultCode code = resultOf(response);
        assertEquals(ResultCode.FAIL, code);
        assertEquals("network error", code.getMessage());
    }
}
