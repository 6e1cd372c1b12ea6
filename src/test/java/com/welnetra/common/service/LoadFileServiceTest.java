package com.welnetra.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welnetra.common.util.FileUtils;
import com.welnetra.stub.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/** Downloads from the server: on SDK 26+ the service turns the http:// link into https:// on the same port. */
@RunWith(RobolectricTestRunner.class)
public class LoadFileServiceTest {

    /**
     * The listener writes this and the wait loop reads it. volatile keeps the write visible if the
     * callback runs on another thread.
     */
    private volatile String outcome;

    @Test
    public void anHttpLinkIsDownloadedOverHttps() throws Exception {
        String server = CloudServer.start();
        // A fixed seed (7) gives the same 20000 bytes every run. Comparing every byte shows the
        // file arrives whole.
        byte[] video = new byte[20000];
        new Random(7).nextBytes(video);
        // The file is stored on the server by PUT first; the 200 confirms it is there before the
        // download starts.
        HttpURLConnection upload = (HttpURLConnection) new URL(server + "/files/Device/videos/v1.mp4").openConnection();
        upload.setRequestMethod("PUT");
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(video);
        }
        assertEquals(200, upload.getResponseCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadFileService.class);
        // The link is plain http; per the class note, the service fetches it over https on the
        // same port.
        intent.putExtra("intent_string", server + "/files/Device/videos/v1.mp4");
        intent.putExtra("video_name", "v1");
        LoadFileService service = Robolectric.setupService(LoadFileService.class);
        service.setListener(new LoadFileService.LoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String msg) {
                outcome = "ok";
            }

            @Override
            public void onFail(String msg) {
                outcome = "fail";
            }
        });
        // onBind alone starts the download from the intent's extras.
        service.onBind(intent);
        // Waits up to 1000 rounds of 10 ms (about 10 s), idling the main looper so the listener's
        // callback can run.
        for (int i = 0; i < 1000 && outcome == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("ok", outcome);
        // The file is saved in the Movies directory as video_name plus ".mp4".
        File file = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES), "v1.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
