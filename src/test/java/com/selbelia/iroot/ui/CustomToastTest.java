/*
 * Checks the toast module handed out by the JS bridge: its constants must equal the platform SHORT
 * and LONG durations, and each show call must raise a toast with the given text and duration, read
 * back through Robolectric's toast shadow.
 */
package com.selbelia.iroot.ui;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.JsBridge;
import com.selbelia.iroot.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

    @Test
    public void messagesShowForTheGivenDuration() throws Exception {
        // Must come before MainActivity is built, so that SoLoader skips loading native code on
        // the JVM.
        SoLoader.setInTestMode();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        CustomToast toast = new JsBridge(home.get()).module(CustomToast.class);
        Map<String, Object> constants = toast.getConstants();
        assertEquals(Toast.LENGTH_SHORT, constants.get("SHORT"));
        assertEquals(Toast.LENGTH_LONG, constants.get("LONG"));

        // The LONG constant is passed back in as the duration, the same way JS code would use it.
        toast.show("a toast from js", (Integer) constants.get("LONG"));
        assertEquals("a toast from js", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        toast.show("设备离线", Toast.LENGTH_SHORT);
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // Tears the activity down so the next test starts from a fresh one.
        home.pause().stop().destroy();
    }
}
