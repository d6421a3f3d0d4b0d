/*
 * Robolectric tests call CommonModule's bridge methods the way JavaScript would, through a
 * JsBridge built on the MainActivity that setUp opens. They then check the screens, intents,
 * dialogs, logs, toasts, EventBus posts and emitted events that result. Every screen is opened
 * through open(), which records its controller for tearDown. Once the bridge exists, open() also
 * makes the new screen the React context's current activity, and several tests rely on that
 * because CommonModule acts on whichever screen is current. A proxy Promise collects resolved
 * values, and the static emitters are observed through the bridge's emitted list.
 */
package com.selbelia.iroot;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beefe.picker.PickerViewModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.soloader.SoLoader;
import com.selbelia.iroot.ui.AWebActivity;
import com.selbelia.iroot.ui.DlgUpdate;
import com.selbelia.iroot.ui.TraceDetailActivity;
import com.selbelia.iroot.ui.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {
    /**
     * Controllers in the order their screens were opened; tearDown walks this list backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MainActivity home;
    private JsBridge bridge;
    private CommonModule common;
    /**
     * First argument of every resolve call on the promise below, in call order.
     */
    private final List<Object> resolved = new ArrayList<>();
    /**
     * Only resolve is recorded; reject and any other Promise method fall through and return null,
     * which is fine because those methods are void.
     */
    private final Promise promise = JsBridge.proxy(Promise.class, (p, m, a) -> {
        if (m.getName().equals("resolve")) {
            resolved.add(a[0]);
        }
        return null;
    });

    @Before
    public void setUp() throws Exception {
        // SoLoader must be in test mode before any React Native class loads native code on the
        // JVM.
        SoLoader.setInTestMode();
        // The bridge is still null here, so open() skips onHostResume; the JsBridge constructor
        // resumes this screen itself.
        home = open(MainActivity.class, null);
        bridge = new JsBridge(home);
        common = bridge.module(CommonModule.class);
    }

    @After
    public void tearDown() {
        // Destroying in reverse means the newest screen goes first, as it would when screens are
        // popped off a real back stack.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        // Screens opened after setUp become the React context's current activity, so calls like
        // finishActivity or startRongyun target them.
        if (bridge != null) {
            bridge.context.onHostResume(screen.get());
        }
        return screen.get();
    }

    private static Intent started() {
        // Returns null when no activity was started since the last call, and consumes the intent
        // it returns, so consecutive calls see only new starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean logged(String tag, String message) {
        // Matches by substring, so a test can check one fragment of a longer log message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(message));
    }

    @Test
    public void webPagesOpenWithTheirUrlAndNoWebPageStacksOnAWebScreen() {
        // The second and third arguments are not checked here; only the URL reaches the
        // WebActivity intent.
        common.toWebPage("https://a.example/p", "p.pdf", "N1");
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://a.example/p", intent.getStringExtra("url"));
        // Opening the screen with the captured intent makes it current and shows that WebActivity
        // loads the url extra into its WebView.
        WebActivity web = open(WebActivity.class, intent);
        assertEquals("https://a.example/p", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // With a WebActivity now current, toWebPage starts nothing, even for a different URL.
        common.toWebPage("https://b.example", null, null);
        assertNull(started());
        // toAWebPage is not held back by the current WebActivity.
        common.toAWebPage("https://b.example");
        intent = started();
        assertEquals(AWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://b.example", intent.getStringExtra("url"));
    }

    @Test
    public void statusBarIsStatusBgOnlyForExactlyFF1F00() {
        Window window = home.getWindow();
        common.changeStatusColor("#FF1F00");
        // The colour change is posted to the main looper, so the queue must run before the window
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getColor(R.color.status_bg), window.getStatusBarColor());
        // The exact "#FF1F00" gets the status_bg colour with the light-status flag cleared.
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Only the case differs, yet this value takes the other branch: a white bar with light
        // (dark-icon) status.
        common.changeStatusColor("#ff1f00");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, window.getStatusBarColor());
        assertNotEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void appInfoAnswersThroughCallbacksAndLogOnlyLogs() {
        List<Object> got = new ArrayList<>();
        Callback callback = args -> got.add(args[0]);
        common.getAppVersionName(callback);
        common.getAppVersionCode(callback);
        common.getPackageName(callback);
        common.getPackageDate(callback);
        common.getPackageTime(callback);
        common.Log(callback, "from js");
        // Five values for five getters shows that Log never calls its callback; the expected
        // values are those of the test build.
        assertEquals(Arrays.asList("1.0", 1, "com.selbelia.iroot", "20220418", "20220418102313"), got);
        assertTrue(logged("iroot", "from js"));
    }

    @Test
    public void finishActivityClosesOnlyTraceDetail() {
        // With MainActivity current, finishActivity leaves it running.
        common.finishActivity();
        assertFalse(home.isFinishing());
        // open() makes TraceDetailActivity current, so the next call finishes it.
        TraceDetailActivity detail = open(TraceDetailActivity.class, null);
        common.finishActivity();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void updateDialogShowsWhenStorageIsGranted() {
        // Granting both storage permissions up front takes the branch that shows the dialog at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        common.toAppVersionInfo("https://a.example/app-2.apk", "新版本", "修复", promise);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DlgUpdate && dialog.isShowing());
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // The promise is resolved with "1" as soon as the dialog is shown, before the user answers
        // it.
        assertEquals(Arrays.asList("1"), resolved);
        // Tapping OK closes the dialog and queues the APK download; Robolectric's DownloadManager
        // keeps the request so it can be queried.
        dialog.findViewById(R.id.txtOK).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals("https://a.example/app-2.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void withoutStorageItAsksAndShowsTheDialogOnceGranted() {
        common.toAppVersionInfo("https://a.example/app-2.apk", "新版本", "修复", promise);
        // The promise is resolved even though no dialog is shown yet.
        assertEquals(Arrays.asList("1"), resolved);
        assertNull(ShadowDialog.getLatestDialog());
        // The request asks for read then write storage, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denial is delivered through MainActivity, which shows the permission toast and no
        // dialog.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("您需打开示例应用读写文件权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The same request code with both permissions granted now shows the update dialog, but no
        // download has started.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof DlgUpdate && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MainApplication.isDownload);
    }

    @Test
    public void aPlainProgressDialogAfterATipShowsTheLoadingText() {
        // The tip text from this call must not linger into the plain progress dialog shown next.
        home.showProgressDialogAndTip("上传中");
        home.dismissProgressDialog();
        home.showProgressDialog();
        assertEquals(home.getString(R.string.loading), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void shareWebResolvesTheImagePathAndToastsWithoutWeChat() {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into Robolectric's MediaStore gives a content URI that shareWeb has to resolve
        // to a file path.
        Uri uri = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        common.shareWeb("wx0", uri.toString(), "", "");
        // The logged path is built from the MediaStore row, so it contains the display name under
        // Pictures.
        assertTrue(logged("shareWeb", ",webUrl/") && logged("shareWeb", "/Pictures/a"));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // After the row is deleted, the same URI is shared again to exercise the case where it no
        // longer resolves.
        home.getContentResolver().delete(uri, null, null);
        common.shareWeb("wx0", uri.toString(), "", "");
        // A file URI is used as its path directly, so the log shows "/sdcard/b.png".
        common.shareWeb("wx0", "file:///sdcard/b.png", "", "");
        // Each of the three shareWeb calls ends in a toast, whether or not its path resolved.
        assertTrue(logged("shareWeb", ",webUrl/sdcard/b.png") && ShadowToast.shownToastCount() == 3);
    }

    @Test
    public void imConnectsAndOpensTheConversationOnceAScreenIsKnown() {
        common.initRongyun("token-1");
        // A non-empty token reaches the success log; an empty one gets the incorrect-token error.
        assertTrue(logged("iroot", "---Rongyun-----onSuccess-------u"));
        common.initRongyun("");
        assertTrue(logged("iroot", "---Rongyun-----onError-----RC_CONN_TOKEN_INCORRECT--"));

        common.startRongyun("u42", "张三-13800000000");
        // The first startRongyun call starts no activity.
        assertNull(started());
        // After finishActivity has run, the same startRongyun call starts a conversation screen.
        common.finishActivity();
        common.startRongyun("u42", "张三-13800000000");
        Uri uri = started().getData();
        assertEquals("/conversation/private", uri.getPath());
        assertEquals("u42", uri.getQueryParameter("targetId"));
        // The title query parameter holds only the part of the second argument before "-".
        assertEquals("张三", uri.getQueryParameter("title"));
    }

    @Test
    public void pickInitBuildsThePickerDialogForTheCurrentScreen() throws Exception {
        // pickInit is static, so it builds a new PickerViewModule on its own rather than using the
        // bridge's instance.
        CommonModule.pickInit(JavaOnlyMap.of("pickerData", JavaOnlyArray.of("1x", "2x"), "pickerTitleText", "倍速"));
        // That module registers as a lifecycle listener; the listener list is a private field of
        // ReactContext, so reflection is the only way to reach it.
        Field listeners = ReactContext.class.getDeclaredField("mLifecycleEventListeners");
        listeners.setAccessible(true);
        for (Object listener : (Iterable<?>) listeners.get(bridge.context)) {
            // The bridge's own PickerViewModule is skipped so that only the instance pickInit
            // created is shown.
            if (listener instanceof PickerViewModule && listener != bridge.module(PickerViewModule.class)) {
                ((PickerViewModule) listener).show();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title comes from the pickerTitleText key of the map passed to pickInit.
        assertEquals("倍速", ((TextView) dialog.findViewById(com.beefe.picker.R.id.title)).getText().toString());
    }

    public static class Subscriber {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onMessage(MessageEvent event) {
            got.add("M " + event.getType() + ":" + event.getMessage());
        }

        @Subscribe
        public void onTrace(TraceEvent event) {
            got.add("T " + event.getType() + ":" + event.getMessage());
        }
    }

    @Test
    public void jsAnswersArePostedOnEventBusWithTheirType() {
        Subscriber subscriber = new Subscriber();
        // The default bus posts on the calling thread, so every event is recorded before the calls
        // return.
        EventBus.getDefault().register(subscriber);
        try {
            // onShowTrace swaps its arguments: the second becomes the event type ("d") and the
            // first the message ("s").
            common.onShowTrace("s", "d");
            common.onEventTracePart("a");
            common.onEventhistoricalRoute("b");
            common.onEventtraceDays("c");
            common.onEventEventRoute("e");
            common.onEventRouteSection("f");
        } finally {
            // Unregistering in finally keeps a failed call from leaving this subscriber on the
            // shared default bus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(Arrays.asList("M d:s", "T TracePart:a", "M historicalRoute:b", "T TraceDays:c",
                "T TraceRoute:e", "T TraceRouteSection:f"), subscriber.got);
    }

    @Test
    public void emittersReachJsWithCommaJoinedPayloadsAndPushNeedsNoContext() {
        // Cleared first because setUp may already have emitted events.
        bridge.emitted.clear();
        // toDetail emits EventInit with an empty payload; the other emitters join their arguments
        // with commas, for example ("1","a") becomes "1,a".
        CommonModule.toDetail();
        CommonModule.onChangeDate("2024-05-01");
        CommonModule.EventTracePart("1", "a");
        CommonModule.EventRoutePlus("n", "d", "u", "t");
        CommonModule.EventRoutePlusSection("s", "e", "0", "x");
        CommonModule.EventhistoricalRoute("t", "u", "s", "e");
        CommonModule.EventtraceDays("1", "x");
        CommonModule.onPushMessage("p");
        List<String> seen = new ArrayList<>();
        for (Object[] event : bridge.emitted) {
            seen.add(event[0] + "=" + event[1]);
        }
        assertEquals(Arrays.asList("EventInit=", "EventDate=2024-05-01", "EventTracePart=1,a", "EventRoutePlus=n,d,u,t",
                "EventRoutePlusSection=s,e,0,x", "EventhistoricalRoute=t,u,s,e", "EventtraceDays=1,x", "onPush=p"), seen);

        // Without a stored context, onPushMessage emits nothing, so the count stays at the eight
        // events above.
        CommonModule.myContext = null;
        CommonModule.onPushMessage("q");
        assertEquals(8, bridge.emitted.size());
    }
}
