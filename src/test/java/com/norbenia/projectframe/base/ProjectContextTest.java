package com.norbenia.projectframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The test runs with ProjectContext as the application, so its onCreate sets appContext and
 * security.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProjectContext.class)
public class ProjectContextTest {

    /** a second start of the app process: new Application on the same data directory */
    static class RestartedContext extends ProjectContext {
        /**
         * Same order as the platform uses: base context first, then onCreate, which needs it to
         * open the preferences.
         */
        void start(Context base) {
            attachBaseContext(base);
            onCreate();
        }
    }

    @Test
    public void securityStoreSurvivesARestart() throws Exception {
        ProjectContext app = (ProjectContext) RuntimeEnvironment.getApplication();
        assertSame(app, ProjectContext.appContext);
        ProjectContext.security.putString("user_id", "10086");
        ProjectContext.security.putString("token", "t-1");
        ProjectContext.security.putBoolean("IS_SHARE_HOME", true);
        ProjectContext.security.putInt("percent", 42);
        // A missing key reads as "", not null.
        assertEquals("", ProjectContext.security.getString("nickname"));

        // written through to the preferences file, not only kept in memory
        File file = new File(app.getDataDir(), "shared_prefs/security.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("10086"));

        RestartedContext restarted = new RestartedContext();
        restarted.start(app.getBaseContext());
        // The new instance replaces the static appContext and reloads security from the same file.
        assertSame(restarted, ProjectContext.appContext);
        assertEquals("10086", ProjectContext.security.getString("user_id"));
        assertEquals("t-1", ProjectContext.security.getString("token"));
        assertTrue(ProjectContext.security.getBoolean("IS_SHARE_HOME"));
        assertEquals(42, ProjectContext.security.getInt("percent"));
        // A value put as a boolean reads back as "true" through getString.
        assertEquals("true", ProjectContext.security.getString("IS_SHARE_HOME"));

        // logout clears everything
        ProjectContext.security.clear();
        assertEquals("", ProjectContext.security.getString("user_id"));
        // After clear, a missing boolean reads as false.
        assertFalse(ProjectContext.security.getBoolean("IS_SHARE_HOME"));
    }
}
