package com.welnetra.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.galsania.avlib.util.MqttClientManager;
import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ApiController;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.listener.ResultCallback2;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SplashActivity;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.welnetra.stub.server.CloudServer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app's tests run it as Android would: {@link #startApp()} starts the stand-ins and what the Application
 * started, {@link #open} / {@link #launch()} start screens, {@link #waitFor} lets the main looper, the clock and
 * the server stand-in run and follows the screens the app starts; the rest reads what the user sees.
 */
public final class AppHarness {

    private static final long TIMEOUT_MS = 30000; // real time: a loaded machine answers slowly
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Set<Activity> paused = new HashSet<>();
    /** The screen each followed screen was started from. */
    private static final Map<Activity, Activity> callers = new HashMap<>();
    /** Screens of other apps (gallery, camera, crop) the app started. */
    private static final List<Intent> external = new ArrayList<>();

    private AppHarness() {
    }

    /** The stand-ins, once per JVM; must run before the first ControlApi.getInstance(). Returns the server URL. */
    public static String startStandIns() {
        try {
            MqttBroker.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return CloudServer.start();
    }

    /**
     * After the Application (BaseContext) is created: starts the stand-ins, lets the app bind its services and
     * runs the services the Application started (IniIntentService), as Android does.
     */
    public static void startApp() {
        String url = startStandIns();
        if (!url.equals(ControlApi.getInstance().serverHost)) {
            throw new IllegalStateException("ControlApi was built before AppHarness.startApp()");
        }
        screens.clear();
        paused.clear();
        callers.clear();
        external.clear();
        for (Activity old; (old = ActivityStack.getInstance().currentActivity()) != null; ) {
            ActivityStack.getInstance().removeActivity(old);
        }
        // bindService creates and binds the app's real services (paho's MqttService, NotifyService) as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        // one process runs many Applications here: CrashHandler (set up again below) must not hand on to itself
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        // IniIntentService's MediaControl connects paho's client (it must not be torn down half connected)
        waitFor("the MQTT client to connect", () -> {
            try {
                Field client = MqttClientManager.class.getDeclaredField("client");
                client.setAccessible(true);
                return client.get(MqttClientManager.getInstance()) != null
                        && ((MqttAndroidClient) client.get(MqttClientManager.getInstance())).isConnected();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        idle();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher screen as the home screen does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return open(SplashActivity.class, intent);
    }

    /** Opens a screen with the intent its caller builds (null: no extras) and lets it settle. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        Intent start = intent == null ? new Intent() : new Intent(intent);
        start.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type));
        ActivityController<T> controller = Robolectric.buildActivity(type, start);
        screens.add(controller);
        controller.setup();
        settle(); // its first loads are answered before the clock runs
        return controller.get();
    }

    /** Runs the main looper (no clock) and opens the screens the app started. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Lets {@code ms} of the clock pass on the main looper, opening the screens the app starts. */
    public static void idleFor(long ms) {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
    }

    /**
     * Lets the main looper, its clock (100 ms a step) and the background requests run until {@code condition}
     * holds; fails after the timeout.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + describe(current()));
            }
            idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen in front is of {@code type}; returns it. */
    public static <T extends Activity> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()));
        T screen = type.cast(current());
        idle(); // a screen closing above it hands back its result first
        return screen;
    }

    /** Opens each activity the app started (pausing the one below); closes the finished ones. */
    private static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = activityClass(next);
            if (type == null) {
                external.add(next); // another app's screen
                continue;
            }
            ActivityController<? extends Activity> running = runningSingleTask(type);
            if (running != null) { // as Android does: the screens above it close, it gets the new intent
                screens.subList(screens.indexOf(running) + 1, screens.size()).forEach(c -> c.get().finish());
                running.newIntent(next);
                continue;
            }
            Activity below = current();
            if (below != null && paused.add(below)) {
                controllerOf(below).pause();
            }
            screens.add(Robolectric.buildActivity(type, next));
            screens.get(screens.size() - 1).setup();
            callers.put(screens.get(screens.size() - 1).get(), below);
        }
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
            if (controller.get().isFinishing()) {
                screens.remove(controller);
                controller.close();
                deliverResult(controller.get());
                closed = true;
            }
        }
        if (closed && current() != null && paused.remove(current())) {
            controllerOf(current()).resume();
        }
    }

    /** The running screen of this type when the manifest starts it as a single task, else null. */
    private static ActivityController<? extends Activity> runningSingleTask(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<? extends Activity> controller : screens) {
            if (type.isInstance(controller.get()) && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName name = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        try {
            return name == null ? null : (Class<? extends Activity>) Class.forName(name.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** The screen in front (null when the app has finished all of them). */
    public static Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i).get();
            }
        }
        return null;
    }

    /** Creates an account in the server stand-in and logs it in through the app's LoginActivity; returns Home. */
    public static HomeActivity logIn(String phone, String password) {
        CloudServer.addUser(phone, password);
        LoginActivity login = current() instanceof LoginActivity ? (LoginActivity) current()
                : open(LoginActivity.class, null);
        type(login, R.id.Login_User, phone);
        type(login, R.id.Login_Pwd, password);
        click(login, R.id.Login_Login);
        HomeActivity home = waitForScreen(HomeActivity.class);
        // Home's scenes, then (300 ms later) its devices: each load closes the app's open dialog when it ends
        Object fragment = read(home, "homeFragment");
        waitFor("Home's scenes", () -> ((TabLayout) read(fragment, "tabLayout")).getTabCount() > 0);
        idleFor(400);
        waitFor("Home's devices", () -> ((UniversalRecycleView) ((UniversalRVWithPullToRefresh) read(fragment, "recycleView"))
                .getRecyclerView()).getCanLoad());
        return home;
    }

    private static Object read(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates an account in the server stand-in and logs it in through the app's AccountManager (no screens). */
    public static void signIn(String phone, String password) {
        CloudServer.addUser(phone, password);
        AccountManager.getInstance().login(true, phone, RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey()),
                "", "", "86", new ResultCallback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        throw new AssertionError("login failed: " + message);
                    }
                });
        waitFor("login", () -> AccountManager.getInstance().isLoggedIn());
    }

    /** Lets the app run for {@code ms} of real time (and the clock): the server's answers arrive and are handled. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        waitOutClickGuard();
        screen.findViewById(id).performClick();
        idle();
    }

    /** Clicks as a user taps: after the app's double-tap guards (ClickUtil, up to 1 s of the wall clock) have passed. */
    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    public static void tap(View view) {
        idleFor(600);
        waitOutClickGuard();
        view.performClick();
        idle();
    }

    /**
     * Scrolls a view into sight as a user does and touches its middle as a finger does: the window hands the touch to
     * whatever lies on top there.
     */
    public static void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idleFor(600);
        waitOutClickGuard();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The texts the user sees in a view tree (texts of shown TextViews, hints of empty fields). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of a screen. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** "ScreenName: texts" plus the dialog's texts, as the start command prints it. */
    public static String describe(Activity screen) {
        if (screen == null) {
            return "(no screen: the app has finished)";
        }
        String text = screen.getClass().getSimpleName() + ": " + texts(screen);
        Dialog dialog = dialog();
        text = toast() == null ? text : text + "\n  last toast: " + toast();
        return dialog == null ? text : text + "\n  dialog: " + texts(dialog);
    }
    /** Taps the tile of the device named {@code name} (its rl_item_layout, or the list item) in the screen's device list, as a user does. */
    public static void tapTile(Activity screen, String name) {
        waitFor("the tile " + name, () -> tile(screen.getWindow().getDecorView(), name) != null
                && listed(tile(screen.getWindow().getDecorView(), name))); // not a left-over view of a list being reloaded
        waitOutClickGuard();
        tile(screen.getWindow().getDecorView(), name).performClick();
        idle();
    }

    /**
     * The rl_item_layout of the innermost shown item whose texts hold the name. A list the generated layouts leave
     * no room is laid out on a screen's room first, so that it binds its items as on a device.
     */
    private static View tile(View view, String name) {
        if (!(view instanceof ViewGroup) || !view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        View item = view.getParent() instanceof RecyclerView && view.findViewById(R.id.rl_item_layout) == null
                ? view : view.findViewById(R.id.rl_item_layout); // an item without a tile layout is tapped as a whole
        return item != null && texts(view).contains(name) ? item : null;
    }

    /** Whether a view stands for an item its list still holds (a list being reloaded keeps its old views a moment). */
    private static boolean listed(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) child.getParent();
                if (list instanceof UniversalRecycleView && !((UniversalRecycleView) list).getCanLoad()) {
                    return false; // its reload may hand it another adapter (Home: a new one for each load)
                }
                int position = list.getChildAdapterPosition(child);
                return position != RecyclerView.NO_POSITION && position < list.getAdapter().getItemCount();
            }
        }
        return true;
    }

    /** As Android does: a screen started for a result hands it to the screen it was started from when it closes. */
    private static void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller != null && !caller.isFinishing() && requestCode(finished.getIntent()) >= 0) {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
    }

    /** The request code a screen was started with (-1: started without asking for a result). */
    private static int requestCode(Intent intent) {
        try {
            Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method lookUp = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            lookUp.setAccessible(true);
            Object target = lookUp.invoke(shadow, intent);
            Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** Whether a screen's field holds a value yet (a load the screen ran beside the one a test saw end has ended). */
    public static boolean loaded(Object screen, String field) {
        try {
            Field f = screen.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(screen) != null && !Boolean.FALSE.equals(f.get(screen)); // a flag: set
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a request to the server stand-in as another phone (or a seeding step) would: {@code token} of a login
     * ({@link #token}), body JSON or null; returns the answer.
     */
    public static JSONObject api(String token, String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CloudServer.start() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("token", token);
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(in.next());
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the account if needed and logs it in at the server stand-in; returns its token. */
    public static String token(String phone, String password) {
        CloudServer.addUser(phone, password);
        JSONObject login = api("", "POST", "/api/login", "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        return login.optString("token");
    }

    /** The listeners the app's NotifyService hands device reports to. */
    public static Set<Object> messageListeners() {
        return new HashSet<>(ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(BaseContext.instance, "notifyService"), "listeners"));
    }

    /** The innermost list item (a child of a RecyclerView or list) under {@code root} showing {@code text}; null if none. */
    public static View item(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View found = item(child, text);
                if (found != null) {
                    return found;
                }
                if ((root instanceof AdapterView || root instanceof RecyclerView) && texts(child).contains(text)) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The next screen of another app (gallery, camera, crop) with this action the app started, or null; answer it with receiveResult. */
    public static Intent nextExternalStart(String action) {
        idle();
        while (!external.isEmpty()) {
            Intent next = external.remove(0);
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Clicks what shows {@code text} (the nearest clickable view around it, e.g. a list item); fails if none shows it. */
    public static void clickText(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to click shows \"" + text + "\" on " + describe(screen));
        }
        waitOutClickGuard();
        view.performClick();
        idle();
    }

    /**
     * Waits (up to 5 s) until the app's requests in flight have been answered; at a test's end, so that no answer
     * reaches the next test's main looper (a late one laid out a finished screen while Robolectric set up the next).
     */
    public static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ApiController.class, "EXECUTOR");
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * A user's taps are more than the app's double-tap guards apart (ClickUtil: up to 1 s of the wall clock, kept across
     * tests), on a screen whose requests have been answered (up to 5 s): a load that ends closes the app's open dialog.
     */
    private static void waitOutClickGuard() {
        settle();
        try {
            Field last = ClickUtil.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            long wait = last.getLong(null) + 1010 - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A map of the given keys and values, in order (a record as the server stand-in keeps it). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
    /** The texts of a screen with its lists laid out on a screen's room (the generated layouts leave them none), as on a device. */
    public static List<String> laidOutTexts(Activity screen) {
        return texts(laidOut(screen));
    }

    /** The screen with its lists (nested ones too) laid out on a screen's room, as on a device. */
    public static View laidOut(Activity screen) {
        layOut(screen.getWindow().getDecorView());
        return screen.getWindow().getDecorView();
    }

    private static void layOut(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            layOut(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The user picks a photo in the gallery and crops it, in the other apps' screens the screen started; returns the cropped file. */
    public static File pickAndCropPhoto(Activity screen) {
        Intent gallery = nextExternalStart(Intent.ACTION_PICK);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextExternalStart("com.android.camera.action.CROP");
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        return cropped;
    }
}
