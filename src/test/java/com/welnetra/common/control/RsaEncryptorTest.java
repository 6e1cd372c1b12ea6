package com.welnetra.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.SecurityStore;
import com.welnetra.stub.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Login, register and password changes send the password RSA-encrypted with the server's public key. */
@RunWith(RobolectricTestRunner.class)
public class RsaEncryptorTest {

    private ApiController api;
    private ApiResponse answer;

    /**
     * Posts a login with the RSA-encrypted password and turns the server's answer into a
     * ResultCode. It waits up to 1000 rounds of 10 ms (about 10 s), idling the main looper so the
     * response callback can run.
     */
    private ResultCode logIn(String phone, String password) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey()));
        answer = null;
        api.post("Login", api.loginUrl, params, response -> answer = response);
        for (int i = 0; i < 1000 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A one-element array lets the lambda hand the code back.
        ResultCode[] code = new ResultCode[1];
        api.dispatchResult(answer, c -> code[0] = c);
        return code[0];
    }

    @Test
    public void theServersPrivateKeyDecryptsThePassword() throws InterruptedException {
        CloudServer.start();
        ProjectContext.security = new SecurityStore(RuntimeEnvironment.getApplication());
        api = new ApiController() {
        };
        CloudServer.addUser("13900000201", "secret1");
        String once = RsaEncryptor.INSTANCE.encrypt("secret1", AppSettings.rsaPublicKey());
        // The cipher text differs from the plain text and holds no line break, so it goes into a
        // form field as one value.
        assertNotEquals("secret1", once);
        assertEquals(-1, once.indexOf('\n'));

        assertEquals(ResultCode.SUCCESS, logIn("13900000201", "secret1"));
        // A wrong password must fail, which shows the server decrypts and checks the value rather
        // than accepting any string.
        assertEquals(ResultCode.FAIL, logIn("13900000201", "secret2"));
    }
}
