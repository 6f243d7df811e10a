/*
 * Drives the app end to end under Robolectric. launch resets the per-application singletons and
 * wraps the HTTP client's thread pool so each request stays tracked until its replies run. It then
 * answers the permission request and hands off to next, which polls for the next explicit activity
 * intent and builds that activity. run and until pump the main looper in 20 ms clock steps with 10
 * ms real sleeps, which gives the network threads time to answer. The static fields outlive each
 * test in one JVM, so launch compares identities before reusing them.
 */
package com.android.tiantianhaokan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.android.tiantianhaokan.Http.HttpAPIControl;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.bumptech.glide.Glide;

import stubserver.Backend;
import stubserver.Store;

/**
 * Plays the host's part under Robolectric: starts the back-end stand-in once, launches the app's
 * launcher activity, answers the storage-permission request as a user tapping Allow, runs the main
 * looper (network callbacks land there; delayed messages get the clock advanced) and follows each
 * activity the app starts.
 */
public final class AppDriver {
    /**
     * Started lazily by backend() and kept for the whole JVM, so all tests share one server and
     * one store.
     */
    private static Backend backend;
    /**
     * The last application launch saw; a different one means a new test has begun and triggers the
     * resets.
     */
    private static Object application;
    /**
     * The last HttpAPIControl.client whose thread pool was wrapped; a new client instance gets
     * wrapped again.
     */
    private static Object client;
    /**
     * Keys are the pool's tasks and values the requests, so each request stays strongly reachable
     * until its removal runs on the main looper. It is concurrent because pool threads put while
     * the test thread reads isEmpty.
     */
    private static final Map<Runnable, Runnable> IN_FLIGHT = new ConcurrentHashMap<>();
    /** Where the back end's access log stood when this test's application started. */
    private static int logFrom;

    private AppDriver() {
    }

    /**
     * Synchronized so that two callers cannot start two servers; the port comes from the system
     * property stub.port and defaults to 80.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start(Integer.getInteger("stub.port", 80));
        }
        return backend;
    }

    /**
     * Runs the main looper for ms of real time, advancing its clock by as much, then on until the
     * replies to the app's requests in flight have run (at most 10 s more: a slow machine stays green).
     */
    public static void run(long ms) {
        // The first phase never succeeds, so it always runs the full ms; the second ends once
        // nothing is tracked, or after 10 s without failing.
        until(() -> false, ms, false);
        until(IN_FLIGHT::isEmpty, 10000, false);
    }

    /**
     * loopj 1.4.4 hands a reply to the main looper through a handler that holds the app's response
     * handler only weakly; once the request's task ends nothing else holds it, and a collection before
     * the looper runs the reply drops it unseen. The test JVM collects often, so each request is kept
     * here until its replies have run.
     */
    private static void keepRequestsUntilAnswered() {
        // Zero core threads, no real maximum and a SynchronousQueue mean each request gets its own
        // thread at once rather than queuing; idle threads end after 60 s.
        HttpAPIControl.client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
                // This runs on the submitting thread, so the request is tracked before any worker
                // can finish it.
                RunnableFuture<T> task = super.newTaskFor(request, value);
                IN_FLIGHT.put(task, request);
                return task;
            }

            // The same task object was the key in newTaskFor, so this removal finds its entry.
            @Override
            protected void afterExecute(Runnable task, Throwable t) {
                // posted after the request's replies: it runs once they have
                new Handler(Looper.getMainLooper()).post(() -> IN_FLIGHT.remove(task));
            }
        });
    }

    /** Runs the main looper until done holds; fails after timeoutMs. */
    public static void until(BooleanSupplier done, long timeoutMs) {
        until(done, timeoutMs, true);
    }

    /**
     * Each pass advances the looper clock 20 ms and sleeps 10 ms, so looper time runs at most
     * twice wall time. The timeout is wall-clock: 1500 ms covers at most about 150 passes, or
     * about 3000 ms of looper time.
     */
    private static void until(BooleanSupplier done, long timeoutMs, boolean mustHold) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                if (mustHold) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle drains tasks already due when the condition holds, so the caller sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from its launcher activity and returns the screen it lands on. */
    public static Activity launch() {
        backend();
        // the app's and Glide's singletons would keep the previous test's application
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            // The log's length at this point marks where this test's lines begin for
            // assertNotLogged.
            logFrom = backend().accessLog.size();
            SharedPMananger.sharedp = null;
            forgetGlide();
            IN_FLIGHT.clear(); // the last test's looper was reset: its pending removals are gone
        }
        // The client is a replaceable static, so identity decides whether the tracking pool still
        // needs installing.
        if (client != HttpAPIControl.client) {
            client = HttpAPIControl.client;
            keepRequestsUntilAnswered();
        }
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only a request the splash actually made is answered; with none, launch goes straight to
        // waiting.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // The permission is granted on the shadow application before the callback, so checks
            // made inside it see it held. The result array matches the permission count, all
            // granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // The splash itself is not returned; the screen it starts within 10 s is.
        return next(10000);
    }

    /** Drops Glide's singleton without shutting its engine down: the last test's views may still use it. */
    private static void forgetGlide() {
        // Reflects into Glide's private static field glide; if that field is absent, the test
        // fails here rather than keeping the old instance.
        try {
            java.lang.reflect.Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            glide.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app, logs in on its login screen and returns the screen that follows. */
    public static Activity login(String mobile, String password) {
        // The mobile goes into password_login_et and the password into et_password_num, as the
        // layout ids stand.
        Activity login = launch();
        ((EditText) login.findViewById(R.id.password_login_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password_num)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Fails if the login button starts no screen within 10 s.
        return next(10000);
    }

    /**
     * Puts handler h in the back end's place for an API path (after "/api/") and returns the one it
     * replaced, for the test to put back. A handler that returns null drops the connection unanswered,
     * as a network failure does; Reply.html("...").status(500) is an HTTP error.
     */
    public static stubserver.Handler route(String path, stubserver.Handler h) {
        return backend().api(path, h);
    }

    /** Fails if a request line the back end logged in this test (method, path and query) holds the secret. */
    public static void assertNotLogged(String secret) {
        // The lock keeps server threads from appending while the sublist from logFrom is read.
        synchronized (backend().accessLog) {
            for (String line : backend().accessLog.subList(logFrom, backend().accessLog.size())) {
                if (line.contains(secret)) {
                    throw new AssertionError("logged: " + line);
                }
            }
        }
    }

    /** A finger scrolls the list to its end and drags it up there (more), as pull-to-refresh lists load more. */
    public static void pullUp(ListView l) {
        // Up to 100 steps of 100 px, stopping once the list cannot scroll further down, so at most
        // 10,000 px.
        for (int i = 0; i < 100 && l.canScrollVertically(1); i++) l.scrollListBy(100); // rows taller than the list too
        drag(l, true);
    }

    /** A finger drags a pull-to-refresh list up (more) or down (refresh) where it stands. */
    public static void drag(ListView l, boolean up) {
        // Touches go to the list's grandparent, the container that reacts to pulls; the list must
        // sit two levels below it.
        View p = (View) l.getParent().getParent();
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // 32 events 20 ms apart: DOWN at i=0, MOVE for 1 to 30 and UP at 31. The finger moves 24
        // px per step, 744 px in all over 620 ms.
        for (int i = 0; i <= 31; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x, y + (up ? -24 : 24) * i, 0));
        }
        // 1500 ms lets the triggered request go out and its reply run.
        run(1500);
    }

    /** Adds a user of its own to the back end (password test123), so that a test's changes stay its own. */
    public static Map<String, Object> newUser(String mobile, String ttxCoin, String payPassword) {
        Store store = backend().store;
        // The user with id 3 serves as a template, so the new row has every column; the copy
        // leaves that template untouched.
        Map<String, Object> user = new LinkedHashMap<>(store.find("users", "id", 3));
        long id = store.nextId("users");
        user.put("id", id);
        // With id 7, for example, uuid is "100007" and invite_code is "T7".
        user.put("uuid", String.valueOf(100000 + id));
        user.put("mobile", mobile);
        user.put("username", mobile);
        user.put("invite_code", "T" + id);
        user.put("ttx_coin", ttxCoin);
        user.put("pay_password", payPassword);
        user.put("token", "");
        // Added straight to the table; nothing here rejects a mobile already in use.
        store.table("users").add(user);
        return user;
    }

    /** Waits for the next activity the app starts, creates it and returns it. */
    public static Activity next(long timeoutMs) {
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        // the storage-permission request is an implicit intent: not a screen of the app
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null, timeoutMs);
        return open(started[0]);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class named by the intent's component must be loadable on the test classpath.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs messages posted while the activity was created and resumed.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
