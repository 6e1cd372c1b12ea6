package com.norbenia.projectframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ProjectContext.class)
public class ProjectActivityTest {
    /**
     * Generated at runtime so it cannot collide with the text1 id of the framework layout.
     */
    static final int TITLE_ID = View.generateViewId();

    /** a screen as the app writes them: the hooks record when they run and what they can see */
    public static class HookActivity extends ProjectActivity {
        /**
         * Static because buildActivity creates the activity itself. It is set before each start.
         */
        static boolean useBinding;
        final List<String> calls = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        protected ViewBinding getViewBinding() {
            calls.add("getViewBinding");
            if (!useBinding) {
                return null;
            }
            FrameLayout root = new FrameLayout(this);
            TextView title = new TextView(this);
            title.setId(TITLE_ID);
            root.addView(title);
            // ViewBinding has a single method, getRoot, so a lambda returning the root is enough.
            return () -> root;
        }

        @Override
        protected int getLayoutId() {
            calls.add("getLayoutId");
            // The layout contains text1, which initStatusBar and initView look up.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initWindow() {
            calls.add("initWindow");
            // full-screen screens request window features here, which only works before the content is set
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void initStatusBar() {
            // Records whether the content view exists yet, which proves the content is set before
            // this hook runs.
            calls.add("initStatusBar:" + (viewHelper.getView(useBinding ? TITLE_ID : android.R.id.text1) != null));
        }

        @Override
        protected void initParams() {
            calls.add("initParams:" + getIntent().getStringExtra("device_id"));
        }

        @Override
        protected void initView() {
            calls.add("initView");
            viewHelper.setText(useBinding ? TITLE_ID : android.R.id.text1, "ready");
        }

        @Override
        protected void initData() {
            calls.add("initData");
        }

        @Override
        public void onDateReturn(ApiResponse event) {
            events.add(event.getTaskId());
        }

        @Override
        public void onClick(View v) {
        }
    }

    private static ActivityController<HookActivity> start(boolean binding) {
        HookActivity.useBinding = binding;
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), HookActivity.class);
        intent.putExtra("device_id", "C01");
        return Robolectric.buildActivity(HookActivity.class, intent).create().start().resume();
    }

    @Test
    public void hooksRunInTheOrderTheScreensRelyOn() {
        ActivityController<HookActivity> layout = start(false);
        HookActivity layoutScreen = layout.get();
        // initWindow comes first so window features are requested before the content is set.
        // getLayoutId is asked only when getViewBinding returns null, and intent extras are read
        // before the views are filled.
        assertEquals(Arrays.asList("initWindow", "getViewBinding", "getLayoutId",
                "initStatusBar:true", "initParams:C01", "initView", "initData"), layoutScreen.calls);
        assertEquals("ready", layoutScreen.viewHelper.getText(android.R.id.text1));

        ActivityController<HookActivity> binding = start(true);
        HookActivity bindingScreen = binding.get();
        // With a binding, getLayoutId is never asked.
        assertEquals(Arrays.asList("initWindow", "getViewBinding",
                "initStatusBar:true", "initParams:C01", "initView", "initData"), bindingScreen.calls);
        assertEquals("ready", bindingScreen.viewHelper.getText(TITLE_ID));
        // The screen resumed last is the top of the stack.
        assertSame(bindingScreen, ActivityStack.getInstance().currentActivity());
        // Both screens are destroyed so they leave the stack before the next test.
        layout.pause().stop().destroy();
        binding.pause().stop().destroy();
    }

    @Test
    public void postedEventsReachEveryOpenScreenOnTheMainThread() throws InterruptedException {
        ActivityController<HookActivity> first = start(false);
        ActivityController<HookActivity> second = start(false);
        ProjectContext app = (ProjectContext) RuntimeEnvironment.getApplication();

        ApiResponse event = new ApiResponse();
        event.setTaskId("change_home");
        // Posted from a worker thread. Delivery happens on the main looper, to every open screen,
        // once it is idled.
        Thread worker = new Thread(() -> app.postEvent(event));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("change_home"), first.get().events);
        assertEquals(Arrays.asList("change_home"), second.get().events);

        // a closed screen neither receives events nor stays on the stack
        first.pause().stop().destroy();
        ApiResponse next = new ApiResponse();
        next.setTaskId("NetWorkStateFail");
        app.postEvent(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("change_home"), first.get().events);
        assertEquals(Arrays.asList("change_home", "NetWorkStateFail"), second.get().events);
        assertSame(second.get(), ActivityStack.getInstance().currentActivity());
        second.pause().stop().destroy();
        // After destroy the screen is off the stack.
        assertNotSame(second.get(), ActivityStack.getInstance().currentActivity());
    }
}
