/*
 * Robolectric tests of CcbPayModule.submitPayment, reached through JsBridge, with Promise objects
 * built by JsBridge.proxy from a lambda that sees each method name and its arguments. The first
 * test checks that the pay desk starts with the order number and that destroying the desk resolves
 * RESULT_UNPAID. It then checks that a second desk from the same intent does not resolve again.
 * The second test makes the desk activity unresolvable and expects exactly one reject.
 */
package com.selbelia.iroot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.ccb.llbt.sdklibrary.LoadCheckDeskActivity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CcbPayModuleTest {

    @Test
    public void submitPaymentOpensThePayDeskAndResolvesOnceWithItsAnswer() throws Exception {
        // Lets the React Native classes load under the JVM without their native libraries.
        SoLoader.setInTestMode();
        // setup drives the activity through create, start and resume, so the bridge gets a resumed
        // host.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JsBridge bridge = new JsBridge(home.get());
        List<Object> resolved = new ArrayList<>();
        // Only resolve calls are recorded, each as the value it was given.
        Promise promise = JsBridge.proxy(Promise.class, (p, m, a) -> {
            if (m.getName().equals("resolve")) {
                resolved.add(a[0]);
            }
            return null;
        });

        bridge.module(CcbPayModule.class).submitPayment("O-1", "https://pay.example/o1", promise);
        // Robolectric records started intents rather than launching them, so the intent is read
        // back here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadCheckDeskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("O-1", intent.getStringExtra("Py_Ordr_No"));
        // The desk is created and destroyed with no payment step, and the module is expected to
        // resolve RESULT_UNPAID from that.
        Robolectric.buildActivity(LoadCheckDeskActivity.class, intent).create().destroy();
        assertEquals(Arrays.asList(LoadCheckDeskActivity.RESULT_UNPAID), resolved);

        // A second desk from the same intent; the count staying at 1 shows the promise is settled
        // only once.
        Robolectric.buildActivity(LoadCheckDeskActivity.class, intent).create().destroy();
        assertEquals(1, resolved.size());
        home.pause().stop().destroy();
    }

    @Test
    public void aPayDeskThatCannotStartRejects() throws Exception {
        SoLoader.setInTestMode();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // With the component removed and checkActivities(true), starting the desk throws
        // ActivityNotFoundException, which the module is expected to turn into a reject.
        shadowOf(app.getPackageManager()).removeActivity(new Intent(app, LoadCheckDeskActivity.class).getComponent());
        shadowOf(app).checkActivities(true);
        List<String> called = new ArrayList<>();
        // Every Promise method call is recorded, so the expected list also shows that resolve was
        // never called.
        new JsBridge(home.get()).module(CcbPayModule.class).submitPayment("O-2", "u", JsBridge.proxy(Promise.class, (p, m, a) -> called.add(m.getName())));
        assertEquals(Arrays.asList("reject"), called);
        home.destroy();
    }
}
