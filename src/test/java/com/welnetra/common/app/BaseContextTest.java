package com.welnetra.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Application's start-up under Robolectric: init service, push registration, network receiver; and its end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseContext.class)
public class BaseContextTest {

    @Test
    public void startUpRegistersPushAndStartsInit() {
        BaseContext app = (BaseContext) RuntimeEnvironment.getApplication();
        // BaseContext.instance points at the Application that Robolectric created for this test.
        assertSame(app, BaseContext.instance);
        // Start-up work posted to the main looper runs only when it is idled, so this must come
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // The push device id must be non-empty and must be stored under "regid".
        String pushId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertFalse(pushId.isEmpty());
        assertEquals(pushId, PreferenceStore.getInstance(app).getString("regid"));

        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(IniIntentService.class.getName(), init.getComponent().getClassName());
        // The init service is started with both an explicit component and this action string.
        assertEquals("WELNETRA.service.IniIntentService", init.getAction());

        // The receiver registered for connectivity changes is the NetWorkStateReceiver singleton,
        // not a new instance.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(NetWorkStateReceiver.getInstance()));
    }
}
