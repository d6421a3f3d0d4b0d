/*
 * Native module exposed to JavaScript as "CommonModule". It opens native trace, web and update
 * screens from the current BaseActivity. It also shares an image through the WeChat SDK, sets the
 * status bar color, reports version and package data through callbacks, and connects RongIM chat.
 * Messages from JavaScript about traces are posted on EventBus as MessageEvent or TraceEvent. The
 * static myContext, set in the constructor, lets other native code emit device events back to
 * JavaScript as comma-joined strings. Most methods cast the foreground activity to BaseActivity,
 * so they need such an activity in front.
 */
package com.selbelia.iroot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.beefe.picker.PickerViewModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selbelia.iroot.ui.AWebActivity;
import com.selbelia.iroot.ui.DlgUpdate;
import com.selbelia.iroot.ui.TraceBackActivity;
import com.selbelia.iroot.ui.TraceDetailActivity;
import com.selbelia.iroot.ui.WebActivity;
import com.selbelia.iroot.utils.AppUtils;
import com.selbelia.iroot.utils.LogTool;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

public class CommonModule extends ReactContextBaseJavaModule {
    /**
     * Most bridge methods refresh this field from getCurrentActivity. startRongyun only reads it,
     * so it sees whatever activity an earlier call stored.
     */
    BaseActivity baseActivity;
    CommonReactPackage commonReactPackage;
    ReactApplicationContext context;

    /**
     * Static so that native code without a module instance can emit events. It holds the context
     * of the most recently built module and stays null until one is built.
     */
    public static ReactApplicationContext myContext;

    public CommonModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        myContext = context;
    }


    @ReactMethod
    public void onShowMap(String deviceId, String thingId, String  deviceName, String classId, String deviceUuid) {
        // The cast requires the foreground activity to be a BaseActivity.
        baseActivity = (BaseActivity) getCurrentActivity();
        LogTool.i(" onShowMap  ,deviceId " + deviceId + " ,thingId " + thingId+  "  , deviceName " + deviceName + " ,classId " + classId , " ,deviceUuid " + deviceUuid);
        Intent intent = new Intent();
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("deviceUuid",deviceUuid);
        intent.putExtra("thingId",thingId);
        intent.putExtra("classId",classId);
        // The trace screen always receives a full-day time range (both strings start with a space)
        // and type "1".
        intent.putExtra("startTime",  " 00:00:00");
        intent.putExtra("endTime", " 23:59:59");
        intent.putExtra("type",  "1");

        // If the trace screen is already in front, no second copy is started on top of it.
        if (!(baseActivity instanceof TraceBackActivity)) {
            intent.setClass(baseActivity, TraceBackActivity.class);
            baseActivity.startActivity(intent);
        }
    }

    @ReactMethod
    public void toWebPage(String url, String pdfPath, String orderNo) {
        baseActivity = (BaseActivity) getCurrentActivity();
        // The same guard as onShowMap: no new WebActivity is stacked over a visible one.
        if (!(baseActivity instanceof WebActivity)) {
            Intent intent = new Intent();
            intent.setClass(baseActivity, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("pdfPath", pdfPath);
            intent.putExtra("orderNo", orderNo);
            baseActivity.startActivity(intent);
        }
    }


    /**
     * The image is encoded as PNG. PNG is lossless, so the quality of 100 has no effect. When
     * needRecycle is true, the caller must not use bmp afterwards.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        byte[] temp = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        temp = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }



    private String buildTransaction(final String type) {
        // The type is prefixed to the current milliseconds, so "img" becomes "img" followed by the
        // time value; a null type gives the bare milliseconds.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Reads the MediaStore DATA column of the first matching row to turn a content URI into a file
     * path.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            // A URI the resolver cannot query (a file URI), or whose entry is gone, gives its own
            // path.
            if (cursor == null || cursor.getCount() == 0) {
                return contentUri.getPath();
            }
            // getColumnIndexOrThrow throws if the provider does not return the DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    @ReactMethod
    public void shareWeb(String appId, String webUrl, String extra,String extraTwo) {
        baseActivity = (BaseActivity) getCurrentActivity();

        // The incoming value is treated as an image URI and turned into a file path before
        // decoding, so it must point at an image rather than a web page.
        webUrl = getRealPathFromUri(baseActivity, Uri.parse(webUrl));
        LogTool.i("shareWeb" , ",webUrl" + webUrl);

         IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

        if (!api.isWXAppInstalled()) {

            Toast.makeText(baseActivity, "您还没有安装微信", Toast.LENGTH_LONG).show();
        } else {
            // decodeFile returns null when the path cannot be decoded as an image.
            Bitmap imagedata = BitmapFactory.decodeFile(webUrl);
            WXImageObject imgObj = new WXImageObject( imagedata );
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // WXSceneSession sends the image to a chat rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    @ReactMethod
    public void toAWebPage(String url) {
        // There is no guard here, so each call opens another AWebActivity on top.
        baseActivity = (BaseActivity) getCurrentActivity();
        Intent intent = new Intent();
        intent.setClass(baseActivity, AWebActivity.class);
        intent.putExtra("url", url);
        baseActivity.startActivity(intent);
    }


    @ReactMethod
    public void changeStatusColor(String bg_color)
    {
        try {
            int colorId;
            baseActivity = (BaseActivity) getCurrentActivity();

            // The match is exact and case-sensitive, so "#ff1f00" gets white. A null color throws,
            // and the catch below absorbs it.
            if (bg_color.equals("#FF1F00")) {
                colorId = R.color.status_bg;
            } else {
                colorId = R.color.white;
            }

            baseActivity.setWindowStatusBarColor(baseActivity, colorId);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void onShowTrace(String state, String data) {
        LogTool.i( state);
        // The state and data strings go out together to any EventBus subscriber for MessageEvent.
        MessageEvent messageEvent = new MessageEvent(state, data);
        EventBus.getDefault().post(messageEvent);
    }
    public static void toDetail()
    {
        // Like the other static emitters below (but unlike onPushMessage), this does not check
        // myContext, so a module must already have been built.
        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventInit", "");
    }
    public static void onChangeDate(String date)
    {
        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventDate", date);
    }

    public static void EventTracePart(String state, String data) {

        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventTracePart", state+","+data);
    }
    public static void EventRoutePlus(String deviceName, String deviceId, String deviceUuid ,String thingId) {

        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventRoutePlus", deviceName+","+deviceId+","+deviceUuid+","+thingId);
    }
    public static void EventRoutePlusSection(String startTime, String endTime, String flag ,String trace) {

        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventRoutePlusSection", startTime+","+endTime+","+flag+","+trace);
    }
    public static void EventhistoricalRoute(String state, String data , String startTime, String endTime) {

        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventhistoricalRoute", state+","+data +","+startTime+","+endTime);
    }

    public static void EventtraceDays(String state, String data) {

        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("EventtraceDays", state+","+data);
    }


    @ReactMethod
    public void onEventTracePart(String state) {
        LogTool.i( "onEventTracePart  "+ state);
        // The second argument is a fixed tag that tells subscribers which JavaScript call produced
        // the event. The historical-route call below uses MessageEvent instead.
        TraceEvent messageEvent = new TraceEvent(state,"TracePart");
        EventBus.getDefault().post(messageEvent);
    }

    @ReactMethod
    public void onEventhistoricalRoute(String state) {

        MessageEvent messageEvent = new MessageEvent(state, "historicalRoute");
        EventBus.getDefault().post(messageEvent);
    }


    @ReactMethod
    public void onEventtraceDays(String state) {

        TraceEvent messageEvent = new TraceEvent(state, "TraceDays");
        EventBus.getDefault().post(messageEvent);
    }

    @ReactMethod
    public void onEventEventRoute(String state) {
        LogTool.i( "onEventEventRoute "+ state);
        TraceEvent messageEvent = new TraceEvent(state, "TraceRoute");
        EventBus.getDefault().post(messageEvent);
    }
    @ReactMethod
    public void onEventRouteSection(String state) {

        TraceEvent messageEvent = new TraceEvent(state, "TraceRouteSection");
        EventBus.getDefault().post(messageEvent);
    }





    public static void onPushMessage(String state) {
        // This path can be reached before any module exists, so a missing context is logged
        // instead of emitting.
        if (myContext != null) {

            myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onPush", state);
        } else
            LogTool.i( "------myContext is null------ ");

    }

    public static void pickInit(ReadableMap option) {
        // A fresh picker module is built on myContext for each call and initialized with the given
        // options.
        PickerViewModule pickerViewModule =new PickerViewModule(myContext);
        pickerViewModule._init(option);
    }

    @ReactMethod
    public void finishActivity() {
        baseActivity = (BaseActivity) getCurrentActivity();
        // The call only closes TraceDetailActivity. In any other activity it does nothing.
        if (baseActivity instanceof TraceDetailActivity ) {
            baseActivity.finish();
        }
    }

    @ReactMethod
    public void toAppVersionInfo(String packageurl, String packageTitle, String packageDescription,Promise promise) {
        baseActivity = (BaseActivity) getCurrentActivity();

        // Without the permissions, the URL is parked in MainApplication and permission is
        // requested. BaseActivity.onRequestPermissionsResult then opens the dialog once permission
        // is granted.
        if (AppUtils.lacksPermissions(baseActivity)) {
            MainApplication.isDownload = true;
            MainApplication.packageUrl = packageurl;
            AppUtils.requestPermission(baseActivity);
        } else {
            DlgUpdate updateDialog = new DlgUpdate(baseActivity, packageTitle, packageurl, packageDescription);
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        }

        // The promise resolves with "1" right away in both branches, before the user acts on the
        // dialog.
        promise.resolve("1");
    }

    @ReactMethod
    public String getAppVersionName(Callback callback) {
        String packagename = context.getPackageName();
        String versionName = null;

        try {
            // If the lookup fails, versionName stays null and the callback receives null.
            versionName = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        callback.invoke(versionName);

        return versionName;
    }

    @ReactMethod
    public int getAppVersionCode(Callback callback) {
        String packagename = context.getPackageName();
        int versionCode = 0;

        try {
            // On failure the callback receives 0.
            versionCode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        callback.invoke(versionCode);

        return versionCode;
    }


    @ReactMethod
    public void Log(Callback callback,String logMessage) {
        LogTool.i(logMessage);

    }

    @ReactMethod
    public String getPackageDate(Callback callback) {
        // The value is a fixed string in the code, not read from the installed package.
        String packageDate = "20220418";

        callback.invoke(packageDate);

        return packageDate;
    }
    @ReactMethod
    public String getPackageTime(Callback callback) {
        String packageTime = "20220418102313";

        callback.invoke(packageTime);

        return packageTime;
    }
    @ReactMethod
    public String getPackageName(Callback callback) {

        String packageName = context.getPackageName();
        callback.invoke(packageName);
        return packageName;
    }

    @ReactMethod
    public void initRongyun(String rcToken) {
        LogTool.i( "initRongyun");
        // The connection outcome is only logged and never reported back to JavaScript.
        RongIM.connect(rcToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus code) {
                LogTool.i( "---Rongyun-----onDatabaseOpened-------" );
            }

            @Override
            public void onSuccess(String s) {
                LogTool.i( "---Rongyun-----onSuccess-------"+ s );
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                // An incorrect token is told apart from other errors only in the log text.
                if (errorCode.equals(RongIMClient.ConnectionErrorCode. RC_CONN_TOKEN_INCORRECT )) {
                    LogTool.i( "---Rongyun-----onError-----RC_CONN_TOKEN_INCORRECT--" );
                } else {
                    LogTool.i("----Rongyun----onError-------" );
                }
            }
        });
    }
    @ReactMethod
    public void startRongyun(String deviceName,String callName) {
        LogTool.i( "startRongyun  rcUserId  "+ deviceName + "  , content  " + callName );
        Conversation.ConversationType t = Conversation.ConversationType.PRIVATE;
        // The target is the text before the first "-". For example, "abc-2" gives "abc", and a
        // name without "-" is used whole.
        String targetId = callName.split("-")[0];
        // This uses the activity stored by an earlier bridge call, not the current one. If no such
        // call has run, it only logs.
        if (baseActivity != null)
            RongIM.getInstance().startConversation(baseActivity, t, deviceName, targetId);
        else
            LogTool.i( "startRongyun  baseActivity  is null");
    }

    @Nonnull
    @Override
    public String getName() {
        return "CommonModule";
    }



}
