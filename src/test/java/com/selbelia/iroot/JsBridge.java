package com.selbelia.iroot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the part of React Native's JS bridge that can't run on the JVM, for the start and the tests:
 * a React context whose catalyst instance is a proxy, the native modules of MainApplication's React
 * packages created and initialized on it as React Native does at start, the given screen made current, and every event the
 * modules emit handed to a JavaScript-side stand-in (or kept in {@link #emitted}).
 */
public class JsBridge {

    /** The JavaScript side: answers an emitted event, usually through a module's @ReactMethod. */
    public interface Js {
        void on(String event, Object data);
    }

    public final ReactApplicationContext context;
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<Object[]> emitted = new ArrayList<>();
    public Js js;

    public JsBridge(Activity screen) throws Exception {
        SoLoader.setInTestMode();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (p, m, a) -> {
            if (m.getName().equals("emit")) {
                emitted.add(a);
                if (js != null) {
                    js.on((String) a[0], a[1]);
                }
            }
            return defaultValue(m);
        });
        // every queue runs its Runnable at once on the calling thread
        final MessageQueueThread inline = proxy(MessageQueueThread.class, (p, m, a) -> {
            if (m.getName().equals("runOnQueue")) {
                ((Runnable) a[0]).run();
            }
            return m.getName().equals("isOnThread") ? Boolean.TRUE : defaultValue(m);
        });
        final ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) ->
                m.getReturnType() == MessageQueueThread.class ? inline : defaultValue(m));
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getReactQueueConfiguration":
                    return queues;
                case "getJSModule":
                    return a[0] == DeviceEventManagerModule.RCTDeviceEventEmitter.class ? emitter : null;
                case "getNativeModule":
                    return a[0] instanceof Class ? module((Class<?>) a[0]) : null;
                case "getNativeModules":
                    return modules;
                default:
                    return defaultValue(m);
            }
        }));
        // getPackages is protected: React Native's instance manager reads it from inside its package
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
            // a LazyReactPackage's modules (MainReactPackage's) are made when JS first asks for one
            if (!(reactPackage instanceof LazyReactPackage)) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
        for (NativeModule module : modules) {
            module.initialize();
        }
        context.onHostResume(screen);
    }

    /** The created module of that class, as JavaScript reaches it through NativeModules. */
    public <T> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    /** JavaScript answers asynchronously: the call runs once the main looper is idle. */
    public static void later(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    static Object defaultValue(Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == void.class || !t.isPrimitive()) return null;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        return 0;
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
