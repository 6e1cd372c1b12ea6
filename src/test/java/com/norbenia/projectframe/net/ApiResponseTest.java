package com.norbenia.projectframe.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    @Test
    public void replyCarriesItsMessageIntoTheResultCode() throws Exception {
        ApiResponse response = new ApiResponse();
        // A new response already holds a non-null result map before anything is set.
        assertNotNull(response.getResultMap());
        String body = "{\"code\":4106,\"msg\":\"device offline\"}";
        response.setTaskId("queryDevice");
        response.setResultString(body);
        response.setResultMap(JsonUtil.toMap(body));
        response.setNetResultType(NetResultType.NET_CONNECT_SUCCESS);
        // The numeric code comes back as text.
        assertEquals("4106", MapUtils.getString(response.getResultMap(), "code"));

        // the constant is handed on with the server's message (QCloudUploader: onResult(SUCCESS.setMessage(url)))
        ResultCode code = ResultCode.FAIL.setMessage(MapUtils.getString(response.getResultMap(), "msg"));
        // setMessage returns the same enum constant, so the message sits on the shared FAIL
        // constant and every later user of FAIL sees it.
        assertSame(ResultCode.FAIL, code);
        assertEquals("device offline", code.getMessage());
        // The switch checks that the returned value still dispatches as the FAIL constant.
        switch (code) {
            case SUCCESS:
                throw new AssertionError("FAIL expected");
            case FAIL:
                break;
            default:
                throw new AssertionError(code);
        }

        // a reply without a body still gives a map to read from
        response.setResultMap(null);
        // Setting null leaves an empty map in place, so readers never get null.
        assertTrue(response.getResultMap().isEmpty());
        assertEquals("", MapUtils.getString(response.getResultMap(), "msg"));
    }
}
