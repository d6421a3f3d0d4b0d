/*
 * Runs the day-playback path end to end and prints what the screen shows instead of asserting. A
 * lambda on the bridge takes the place of the JS side. The module then asks for the playback
 * screen, and the started intent is built into a TraceBackActivity. Idling the main looper lets
 * the route request and its deferred answer run before the labels are read.
 */
package com.selbelia.iroot.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.CommonModule;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.MainActivity;
import com.selbelia.iroot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start here (README): Robolectric creates MainApplication from the manifest, the JS home screen
 * opens the day playback of a device, and its route request is answered with stubs/data/route.json.
 * Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SoLoader.setInTestMode(); // no native libraries on the JVM
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsBridge bridge = new JsBridge(home);
        final CommonModule common = bridge.module(CommonModule.class);
        // The path is relative to the working directory, so the run must start where stubs/ sits.
        final String route = new String(Files.readAllBytes(Paths.get("stubs/data/route.json")), StandardCharsets.UTF_8);
        bridge.js = (event, data) -> {
            System.out.println("JS <- " + event + ": " + data);
            if ("EventRoutePlus".equals(event)) {
                // Answering through later rather than inline makes the route arrive after the emit
                // returns, as a real JS reply would.
                JsBridge.later(() -> common.onEventEventRoute(route));
            }
        };

        common.onShowMap("D-001", "T-001", "挖掘机 01", "C-1", "U-001");
        // MainActivity's request to show the map surfaces here as the intent it started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        TraceBackActivity screen = Robolectric.buildActivity(TraceBackActivity.class, intent).setup().get();
        // Makes the new screen the bridge's current activity, so that the route answer reaches it.
        bridge.context.onHostResume(screen);
        // Runs the emitted route request and the answer that the lambda queued.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + text(screen, R.id.txtTitle) + " " + text(screen, R.id.txtTime));
        System.out.println("device: " + text(screen, R.id.txtDeviceId) + "  speed: " + text(screen, R.id.txtSpeed));
        System.out.println("points: " + screen.routeDataList.size() + "  moving marker at: " + screen.marker.getPosition());
        System.out.println("first point: " + text(screen, R.id.txtTitle1) + "  "
                + text(screen, R.id.txtContent2) + " " + text(screen, R.id.txtTitle2) + "  "
                + text(screen, R.id.txtContent3) + " " + text(screen, R.id.txtTitle3) + "  "
                + text(screen, R.id.txtContent4) + " " + text(screen, R.id.txtTitle4));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
