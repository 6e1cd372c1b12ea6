package com.welnetra.common.widget.universallist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.AppHarness;
import com.welnetra.common.adapter.EmptyStateAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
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

/** ListConfig feeding a list through UniversalRecycleView from the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UniversalRecycleViewTest {

    /**
     * Binds nothing: the tests look only at the data the adapter holds.
     */
    private static class ItemAdapter extends RecyclerAdapter<Map<String, Object>> {
        ItemAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(ViewFinder holder, Map<String, Object> item) {
        }
    }

    /**
     * Every answer, from preset saves and list loads alike, in arrival order; awaitAnswers waits
     * on its size.
     */
    private final List<ApiResponse> answers = new ArrayList<>();
    private Context context;
    private ControlApi api;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CloudServer.start();
        api = ControlApi.getInstance();
        ProjectContext.security.putString("token", AppHarness.token("13900000390", "secret1")); // the lists are an account's
    }

    /** Runs the main looper until the list request has been answered {@code count} times. */
    private void awaitAnswers(int count) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the count must then match exactly, so
        // an extra answer fails too.
        for (int i = 0; i < 1000 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
    }

    /**
     * Pages are asked for with "page" and read from "data"; every answer also lands in answers.
     */
    private ListConfig presetList(String deviceId) {
        ListConfig config = new ListConfig();
        config.setUrl(api.presetListUrl);
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        config.setParams(params);
        config.setDataKey("data");
        config.setPageKey("page");
        config.setLoadMoreEnabled(true);
        config.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        config.setResultListener(answers::add);
        return config;
    }

    private static EmptyLayout.EmptyType emptyTypeShown(UniversalRecycleView view) {
        assertTrue(view.getAdapter() instanceof EmptyStateAdapter);
        // The empty-state adapter holds one row whose "Type" is the empty type being shown.
        return (EmptyLayout.EmptyType) ((EmptyStateAdapter) view.getAdapter()).getData().get(0).get("Type");
    }

    @Test
    public void requestedPagesFillTheAdapterAndAnEmptyListShowsTheEmptyType() throws InterruptedException {
        // Two presets are saved, each answered before the next, so the first page holds two items.
        api.setPreset("p", "cam-list", 1, "Door", answers::add);
        awaitAnswers(1);
        api.setPreset("p", "cam-list", 2, "Garden", answers::add);
        awaitAnswers(2);
        // Counting starts again from the list's own answers.
        answers.clear();

        ListConfig config = presetList("cam-list");
        UniversalRecycleView view = new UniversalRecycleView(context);
        ItemAdapter adapter = new ItemAdapter(context);
        view.loadData(config, adapter);
        awaitAnswers(1);
        // With rows to show, the adapter passed in is installed, not the empty-state one.
        assertSame(adapter, view.getAdapter());
        assertEquals(2, adapter.getData().size());
        assertEquals("Garden", adapter.getData().get(1).get("name"));
        // The page number is sent and kept as a string.
        assertEquals("1", config.getParamMap().get("page"));
        assertEquals("1", config.getPageNum());

        // the next page (empty on the server) keeps what is shown
        view.loadMore();
        awaitAnswers(2);
        // The page advances to 2 even though that page came back empty.
        assertEquals("2", config.getParamMap().get("page"));
        assertEquals(2, view.getPage());
        assertEquals(2, adapter.getData().size());
        assertSame(adapter, view.getAdapter());

        // a device with no presets: the list's empty type is shown instead of the adapter
        UniversalRecycleView emptyView = new UniversalRecycleView(context);
        emptyView.loadData(presetList("cam-none"), new ItemAdapter(context));
        awaitAnswers(3);
        assertEquals(EmptyLayout.EmptyType.NO_RECORD, emptyTypeShown(emptyView));
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainAtTheNextScroll() throws Exception {
        api.setPreset("p", "cam-more", 1, "Door", answers::add);
        awaitAnswers(1);
        answers.clear();
        ListConfig config = presetList("cam-more");
        UniversalRecycleView view = new UniversalRecycleView(context);
        view.loadData(config, new ItemAdapter(context));
        awaitAnswers(1);

        // scrolled to the end while the server is down: the second page fails
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port comes from a socket that is closed at once, so nothing listens there and
            // the request fails.
            config.setHost("http://127.0.0.1:" + socket.getLocalPort());
        }
        // Coming to rest at the end of the list asks for the next page.
        view.onScrollStateChanged(view, RecyclerView.SCROLL_STATE_IDLE);
        awaitAnswers(2);
        // After the failure the page stays 1, so the retry asks for page 2 again.
        assertEquals(1, view.getPage());

        // the server is back: the next scroll asks for the second page again
        config.setHost(null);
        // The same scroll event as before; this time it succeeds and the page becomes 2.
        view.onScrollStateChanged(view, RecyclerView.SCROLL_STATE_IDLE);
        awaitAnswers(3);
        assertEquals(2, view.getPage());
    }

    @Test
    public void aServerThatIsDownShowsNoNetworkAndAConfigWithoutUrlIsRefused() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ListConfig config = presetList("cam-list");
        config.setHost("http://127.0.0.1:" + port);
        UniversalRecycleView view = new UniversalRecycleView(context);
        ItemAdapter adapter = new ItemAdapter(context);
        view.loadData(config, adapter);
        awaitAnswers(1);
        // A failed first page shows NO_NETWORK instead of the config's NO_RECORD and leaves the
        // adapter empty.
        assertEquals(EmptyLayout.EmptyType.NO_NETWORK, emptyTypeShown(view));
        assertTrue(adapter.getData().isEmpty());

        ListConfig noUrl = new ListConfig();
        noUrl.setDataKey("data");
        try {
            // loadData throws NullPointerException directly when the config has no URL.
            view.loadData(noUrl, adapter);
            fail("a list without a request path must be refused");
        } catch (NullPointerException expected) {
        }
    }
}
