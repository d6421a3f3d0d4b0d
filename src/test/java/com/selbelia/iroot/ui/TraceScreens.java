/*
 * Base for Robolectric UI tests of the trace screens. up() starts a fresh RegeoServer and points
 * MainApplication.regeoUrl at it, and down() puts the old URL back. openBack builds MainActivity,
 * wraps it in a JsBridge and calls CommonModule.onShowMap as the JS side would, then opens the
 * activity that call started. Every screen goes through open(), which records its controller so
 * down() can finish and destroy it. The static helpers drive the main looper to scroll a list
 * until it stops, poll a condition, and read rows and their text.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.MainActivity;
import com.selbelia.iroot.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.regeo.RegeoServer;

/** Shared by the segment and point list tests: the regeo stand-in, the bridge, day playback opened as JS opens it. */
abstract class TraceScreens {
    static final String JH = "114.27,30.601", SH = "121.49,31.237", BJ = "116.416,39.928", GZ = "113.361,23.125";
    RegeoServer regeo;
    /**
     * Read when JUnit creates the test instance, before up() replaces it, so down() can restore
     * the URL that was set before this test.
     */
    String oldUrl = MainApplication.regeoUrl;
    List<ActivityController<?>> opened = new ArrayList<>();
    JsBridge bridge;
    CommonModule common;

    @Before
    public void up() throws Exception {
        SoLoader.setInTestMode();
        regeo = RegeoServer.start();
        MainApplication.regeoUrl = regeo.url();
    }

    @After
    public void down() {
        // Newest first, so each screen is finished and destroyed before the one that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).get().finish();
            opened.get(i).destroy();
        }
        regeo.stop();
        // Restored after the server stops, so a later test never keeps the URL of a stopped
        // server.
        MainApplication.regeoUrl = oldUrl;
    }

    TraceBackActivity openBack() throws Exception {
        // bridge is still null here, so open() skips onHostResume for MainActivity; only screens
        // opened after this point are handed to the bridge context.
        MainActivity home = open(MainActivity.class, null);
        bridge = new JsBridge(home);
        common = bridge.module(CommonModule.class);
        common.onShowMap("D-001", "T-001", "挖掘机 01", "C-1", "U-001");
        // getNextStartedActivity returns the Intent the home screen started from onShowMap and
        // removes it from Robolectric's queue, so it can be read only once.
        return open(TraceBackActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Clicks the view and opens the screen it starts, made current as React Native would. */
    <T extends Activity> T follow(Activity from, View view, Class<T> type) {
        view.performClick();
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        if (bridge != null) bridge.context.onHostResume(c.get());
        // Runs work posted to the main looper during setup, so the screen has settled before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    Object lastEmitted(String event) {
        Object data = null;
        // There is no break, so a later emit of the same event overwrites an earlier one; null
        // means none was emitted, or that its data was null.
        for (Object[] e : bridge.emitted) if (event.equals(e[0])) data = e[1];
        return data;
    }

    /** Scrolls as a fling would, so the list's scroll listener sees the scroll stop. */
    static void scrollTo(RecyclerView list, int pos) {
        list.smoothScrollToPosition(pos);
        // At most 50 rounds of 50 ms, which is 2.5 s of looper time; if the list is still moving
        // after that, the method returns without failing.
        for (int i = 0; i < 50 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and that
        // ends in a NullPointerException here, so scroll the row into view first.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void until(BooleanSupplier ok) throws InterruptedException {
        // Up to 100 rounds of draining the looper and sleeping 50 ms of real time (about 5 s),
        // which gives work off the main thread time to finish; the final assert turns a timeout
        // into a test failure.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ok.getAsBoolean());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
